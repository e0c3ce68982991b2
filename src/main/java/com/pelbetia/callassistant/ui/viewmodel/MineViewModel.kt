/*
 * Supplies the profile screen with a masked phone number and a membership flag. Membership is
 * first read from the repository's cache, then refreshed from the server whenever
 * refreshMembership runs, including once at construction. The current user is loaded into state in
 * a coroutine, so the phone number falls back to the session until that load finishes.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelbetia.callassistant.data.models.User
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import repository.PaymentRepository
import repository.UserRepository

@HiltViewModel
class MineViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val paymentRepository: PaymentRepository
) : ViewModel() {
    // 数据状态流
    private val _currentUser = MutableStateFlow<User?>(null)

    // 加载状态流
    private val _isRefreshing = MutableStateFlow(false)

    // 会员状态流
    private val _isMember = MutableStateFlow(
        paymentRepository.getCachedMembershipBenefits()?.membership?.active == true
    )
    /**
     * The initial value comes from the cached benefits; a missing cache or a missing membership
     * both give false.
     */
    val isMemberFlow = _isMember.asStateFlow()

    /**
     * 获取脱敏后的手机号
     * 格式：前三位 **** 后四位
     */
    fun getMaskedPhoneNumber(): String {
        // The user loaded into state takes priority, then the session's phone, and an empty string
        // is returned when both are null.
        val phone = _currentUser.value?.mobile ?: userRepository.userSession.getUserPhone() ?: return ""
        // Only 11-character numbers are masked: "12345678901" becomes "123 **** 8901". Any other
        // length is returned unchanged.
        return if (phone.length == 11) {
            "${phone.substring(0, 3)} **** ${phone.substring(7)}"
        } else {
            phone
        }
    }

    init {
        viewModelScope.launch {
            _currentUser.value = userRepository.userSession.getCurrentUser()
        }
        refreshMembership()
    }

    /**
     * 刷新会员状态（从服务器同步）
     */
    fun refreshMembership() {
        // Logged-out users are forced to non-member without any network call.
        if (!userRepository.userSession.isLoggedIn()) {
            _isMember.value = false
            return
        }
        val cachedMembership = paymentRepository.getCachedMembershipBenefits()
        // The cached value is applied first so the flag is current before the network call
        // returns; if the fetch fails, this cached value stays in place.
        if (cachedMembership != null) {
            _isMember.value = cachedMembership.membership?.active == true
        }
        viewModelScope.launch {
            paymentRepository.fetchMembershipBenefits().onSuccess {
                _isMember.value = it.membership?.active == true
            }
        }
    }

}
