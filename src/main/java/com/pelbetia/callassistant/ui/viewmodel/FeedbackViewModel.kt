/*
 * Defines the outcomes of a feedback submission and a view model that holds a submitting flag and
 * two one-shot event streams. The success event carries the submitted category and description,
 * while the failure event carries no data.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import repository.UserRepository

sealed interface FeedbackSubmitEvent {
    data class Success(val category: String, val description: String) : FeedbackSubmitEvent
    data object Failure : FeedbackSubmitEvent
}

@HiltViewModel
class FeedbackViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    private val _isSubmitting = MutableStateFlow(false)
    val isSubmittingFlow = _isSubmitting.asStateFlow()

    // 提交结果的一次性事件
    private val _feedbackEvents = MutableSharedFlow<FeedbackSubmitEvent>(extraBufferCapacity = 1)
    val feedbackEventsFlow = _feedbackEvents.asSharedFlow()

    private val _toastEvents = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toastEventsFlow = _toastEvents.asSharedFlow()

}
