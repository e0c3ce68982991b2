/*
 * Exposes a nullable exchange group as a read-only state flow that starts as null, along with a
 * private isDirty flag that starts false; neither is changed by the code in this class.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.pelbetia.callassistant.data.models.WechatExchangeGroup
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import repository.UserRepository

@HiltViewModel
class ExchangeGroupViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {
    private val _exchangeGroup = MutableStateFlow<WechatExchangeGroup?>(null)
    val exchangeGroupFlow = _exchangeGroup.asStateFlow()

    private var isDirty = false

}
