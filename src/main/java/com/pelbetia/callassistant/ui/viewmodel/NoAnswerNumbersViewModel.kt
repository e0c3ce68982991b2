/*
 * Maintains the list of numbers that the assistant does not answer. The list starts from the
 * locally stored copy and is replaced by the server whitelist when the fetch in init succeeds. On
 * success, the new list is written back to local storage so the next start shows it. A failed
 * fetch is only logged and leaves the stored list on screen.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelbetia.callassistant.data.models.BlockedNumber
import com.pelbetia.callassistant.data.models.CallWhitelistItem
import com.pelbetia.callassistant.data.session.BlockedNumbersPreference
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.AppLogger
import repository.CallRepository

@HiltViewModel
class NoAnswerNumbersViewModel @Inject constructor(
    private val blockedNumbersPreference: BlockedNumbersPreference,
    private val callRepository: CallRepository
) : ViewModel() {

    companion object {
        private suspend fun fetchBlockedNumbers(vm: NoAnswerNumbersViewModel) {
            // The same result is checked twice, so exactly one of the success or failure branches
            // runs.
            val result = vm.callRepository.getCallWhitelist()
            result.onSuccess { response ->
                val newNumbers = response.items.map { it.toBlockedNumber() }
                vm._blockedNumbers.value = newNumbers
                vm.blockedNumbersPreference.saveBlockedNumbers(newNumbers)
            }
            result.onFailure { e ->
                AppLogger.e("NoAnswerNumbersVM", "加载不代接号码列表失败: ${e.message}")
            }
        }

        private fun CallWhitelistItem.toBlockedNumber(): BlockedNumber {
            // The stored number prefers the raw form and the label prefers the formatted form,
            // each falling back to the other. With a blank raw value and a phoneNumber of "x",
            // both fields become "x".
            val number = phoneNumberRaw.ifBlank { phoneNumber }
            val displayLabel = phoneNumber.ifBlank { phoneNumberRaw }
            return BlockedNumber(
                id = id.toString(),
                number = number,
                displayLabel = displayLabel,
                remark = remark,
                createdAt = ""
            )
        }
    }

    // 优化操作：不代接号码列表单独维护
    private val _blockedNumbers = MutableStateFlow<List<BlockedNumber>>(blockedNumbersPreference.getBlockedNumbers())
    /**
     * The list is seeded synchronously from storage so the screen has data before the server
     * responds.
     */
    val blockedNumbersFlow = _blockedNumbers.asStateFlow()
    
    // 一次性事件流
    private val _events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val eventsFlow = _events.asSharedFlow()
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val messagesFlow = _messages.asSharedFlow()
    private val _signals = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val signalsFlow = _signals.asSharedFlow()
    private val _isSaving = MutableStateFlow(false)
    val isSavingFlow = _isSaving.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * This init block comes after all property initializers, so _blockedNumbers already exists
     * when the fetch writes to it.
     */
    init {
        // 优化操作：首次访问时从服务器加载不代接号码列表
        loadBlockedNumbers()
    }

    /**
     * 从服务器加载不代接号码列表
     */
    private fun loadBlockedNumbers() {
        viewModelScope.launch { fetchBlockedNumbers(this@NoAnswerNumbersViewModel) }
    }
}
