/*
 * Loads the detail of one call record. The record id comes from the saved state argument
 * "recordId". init starts an initial load that sets the loading and error states, plus a collector
 * that reloads on every refresh event. Both write the response into callStateFlow. When the id is
 * missing, neither coroutine starts and the state stays null.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import config.ConfigManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import repository.CallRepository

/**
 * 通话详情页ViewModel
 */
@HiltViewModel
class CallDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val callRepository: CallRepository,
    private val configManager: ConfigManager
) : ViewModel() {

    /** 当前通话记录ID */
    private val recordId: String = savedStateHandle.get<String>("recordId") ?: ""

    private val _callState = MutableStateFlow<Any?>(null)
    private val _loadingState = MutableStateFlow(false)
    private val _errorState = MutableStateFlow<String?>(null)
    private val _savingState = MutableStateFlow(false)
    /**
     * With one extra buffer slot, an emission does not suspend while subscribers are slow. With no
     * subscribers at all, events are dropped.
     */
    private val _sharedEvents = MutableSharedFlow<Any>(extraBufferCapacity = 1)
    private val _deletingState = MutableStateFlow(false)
    private val _detailState = MutableStateFlow(false)
    /**
     * Each event taken by the collector in init triggers one detail reload.
     */
    private val _refreshEvents = MutableSharedFlow<Any>(extraBufferCapacity = 1)

    val callStateFlow: StateFlow<Any?> = _callState.asStateFlow()
    val loadingStateFlow: StateFlow<Boolean> = _loadingState.asStateFlow()
    val detailStateFlow: StateFlow<Boolean> = _detailState.asStateFlow()
    val sharedEventsFlow: SharedFlow<Any> = _sharedEvents.asSharedFlow()
    val refreshEventsFlow: SharedFlow<Any> = _refreshEvents.asSharedFlow()

    init {
        // 加载通话详情
        if (recordId.isNotEmpty()) {
            viewModelScope.launch {
                _loadingState.value = true
                _errorState.value = null
                // The error is cleared before the request, so a stale message never sits beside a
                // fresh result.
                callRepository.getCallDetailList(recordId)
                    .onSuccess { response -> _callState.value = response }
                    .onFailure { e -> _errorState.value = e.message ?: "获取通话详情失败" }
                // Runs after either outcome, so loading never stays on after a completed request.
                _loadingState.value = false
            }
        }

        // 启动详情刷新机制
        if (recordId.isNotEmpty()) {
            viewModelScope.launch {
                _refreshEvents.collect {
                    // Reload failures are ignored. The previous detail and error state stay as
                    // they were.
                    callRepository.getCallDetailList(recordId)
                        .onSuccess { response -> _callState.value = response }
                }
            }
        }
    }

    companion object
}
