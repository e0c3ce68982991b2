/*
 * Backs the assistant screen. init starts four independent coroutines: this week's call stats,
 * clearing the cached preview URL whenever the selected speaker changes, a user-data refresh and a
 * speaker-list refresh. speakerState exposes the selected speaker id. requestGreetingPreview
 * returns a cached greeting URL when the text and speaker match the last success, and otherwise
 * fetches a new one and updates the loading and greeting flows.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelbetia.callassistant.data.models.GreetingPreviewResponse
import com.pelbetia.callassistant.data.models.WeeklyCallStatsMetrics
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import repository.AssistantRepository
import repository.CallRepository
import repository.PaymentRepository
import repository.UserRepository

@HiltViewModel
class AssistantViewModel @Inject constructor(
    private val assistantRepository: AssistantRepository,
    private val callRepository: CallRepository,
    private val userRepository: UserRepository,
    private val paymentRepository: PaymentRepository
) : ViewModel() {

    private val _previewUrl = MutableStateFlow<String?>(null)
    val previewUrlFlow: StateFlow<String?> = _previewUrl.asStateFlow()

    private val _previewError = MutableStateFlow<String?>(null)
    private val _previewLoading = MutableStateFlow(false)
    private val _callStats = MutableStateFlow(WeeklyCallStatsMetrics())

    private var hasStarted = false

    private val _statsError = MutableStateFlow<String?>(null)
    /**
     * Upstream collection stops 5 s after the last subscriber leaves. Until the first id arrives,
     * subscribers see "".
     */
    val speakerState: StateFlow<String> = assistantRepository.selectedSpeakerIdFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = ""
    )

    val callStatsFlow: StateFlow<WeeklyCallStatsMetrics> = _callStats.asStateFlow()

    /**
     * Together with lastSpeakerId, this is the key for the cached greeting URL in _greetingState.
     * Both are written only on success.
     */
    private var lastText: String? = null
    private var lastSpeakerId: String? = null
    private val _greetingState = MutableStateFlow<String?>(null)
    private val _greetingLoading = MutableStateFlow(false)

    val greetingStateFlow: StateFlow<String?> = _greetingState.asStateFlow()
    val greetingLoadingFlow: StateFlow<Boolean> = _greetingLoading.asStateFlow()
    private val _greetingError = MutableStateFlow<String?>(null)
    val greetingErrorFlow: StateFlow<String?> = _greetingError.asStateFlow()

    init {
        // 获取本周通话统计数据
        viewModelScope.launch {
            runCatching {
                // 使用CallRepository获取本周通话信息
                val weeklyStats = callRepository.getWeeklyCallSummary()
                // On failure _callStats keeps its default empty metrics, and only the error text
                // changes.
                _callStats.value = weeklyStats
                _statsError.value = null
            }.onFailure { e ->
                _statsError.value = e.message ?: "获取本周通话信息异常"
            }
        }

        // 说话人变化时清空试听地址
        viewModelScope.launch {
            // This clears only _previewUrl. The greeting cache is invalidated separately, by
            // comparing speaker ids in requestGreetingPreview.
            assistantRepository.selectedSpeakerIdFlow.collect {
                _previewUrl.value = null
            }
        }

        if (!hasStarted) {
            hasStarted = true
            // 刷新用户数据
            viewModelScope.launch {
                userRepository.refreshUserData()
            }
        }

        // 确保说话人列表已刷新
        viewModelScope.launch {
            assistantRepository.refreshSpeakers()
        }
    }

    /**
     * 实时预览（招呼场景）：
     * - 文本与说话人均未变化且已有预览地址时直接返回缓存
     * - 只有成功才回填 lastText/lastSpeakerId，避免失败后误走缓存分支导致 greetingState 一直为 null
     */
    suspend fun requestGreetingPreview(text: String): Result<GreetingPreviewResponse> {
        // The speaker is read on every call, so a speaker change since the last success makes the
        // cache check fail.
        val spk = assistantRepository.speakerPreferences.getSelectedSpeakerId() // 获取当前选定的说话人ID

        // 从内存层读取
        val cached = _greetingState.value
        // Example: a success for text "hi" with speaker "a" stores the URL. A second call with
        // "hi" and "a" returns it without a request. A call with "hi" and "b" fetches again.
        if (lastText == text && lastSpeakerId == spk && cached != null) {
            return Result.success(
                GreetingPreviewResponse(
                    requestType = "realtime",
                    previewUrl = cached,
                    speakerId = spk
                )
            )
        }

        _greetingLoading.value = true
        val result = assistantRepository.fetchGreetingPreview("realtime")
        _greetingLoading.value = false

        // On failure the cached URL and key stay unchanged, so a later call with the earlier text
        // and speaker can still hit the cache.
        result.onSuccess { response ->
            _greetingState.value = response.previewUrl
            lastText = text
            // If the response names no speaker, the locally selected id becomes the cache key.
            lastSpeakerId = response.speakerId ?: spk
        }
        // 返回结果，由调用方处理成功与失败
        return result
    }

}
