/*
 * Holds the opening-remark screen state: a greeting text built from a profile template, and a
 * recorded greeting whose URL, duration and presence flag are kept in StateFlows. At construction,
 * a cached profile, if present, goes through applyPromptConfig. That method substitutes template
 * variables into the text, then passes the audio fields to loadGreetingState, which picks the
 * input mode. Recording runs through the shared AudioRecorderManager. startRecording clears the
 * audio state, and both stopRecording and the recordingFile collector mark a recording as present
 * with the recorder's elapsed seconds, writing the same fields.
 */
package com.pelbetia.callassistant.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelbetia.callassistant.data.models.PromptConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import repository.AssistantRepository
import state.InputMode
import util.AppLogger
import util.AudioRecorderManager

/**
 * 开场白视图模型。
 *
 * 该 ViewModel 负责管理开场白的文本与录音等业务逻辑，
 * 并通过 StateFlow 向 Composable 层暴露可观察的状态。
 */
@HiltViewModel
class OpeningRemarkViewModel @Inject constructor(
    private val assistantRepository: AssistantRepository
) : ViewModel() {

    /** 当前用户的称呼（来自个人资料）。 */
    protected var ownerName = ""

    /** AI 助手的名字（来自个人资料）。 */
    protected var assistantName = ""

    /** 默认用户名称（来自个人资料）。 */
    protected var defaultUserName = ""

    /** 当前激活的模型 key。 */
    protected var activeModelKey = ""

    /** 开场白的原始模板文本。 */
    protected var greetingTemplate = ""

    /** 开场白类型，`text` 表示纯文本，`audio` 表示录音型开场白。 */
    protected var greetingType = "text"

    /** 录音型开场白对应的资源 key。 */
    private var greetingAudioAssetKey = ""
    /** 用于在模板中替换占位符的变量表。 */
    protected var promptVars: Map<String, String> = emptyMap()

    /**
     * Backing flow for remarkText, written only by applyPromptConfig with the template after
     * variable substitution.
     */
    private val _remarkText = MutableStateFlow("")
    /** 当前开场白文本内容。 */
    val remarkText: StateFlow<String> = _remarkText.asStateFlow()

    /**
     * Written by setInputMode, by startRecording (always RECORDING) and by loadGreetingState,
     * which derives it from the greeting type and asset key.
     */
    private val _inputMode = MutableStateFlow(InputMode.TEXT)
    /** 当前输入模式（文本或录音）。 */
    val inputMode: StateFlow<InputMode> = _inputMode.asStateFlow()

    /** 录音状态流，直接透传底层录音管理器的状态。 */
    val recordingStatusFlow = AudioRecorderManager.recordingStatus
    /** 录音时长流，记录当前录音已经推进到的秒数。 */
    val recordingTimeFlow = AudioRecorderManager.recordingTime
    /** 录音错误流，录音失败时通过它把错误信息传递给界面层。 */
    val recordingErrorFlow = AudioRecorderManager.recordingError

    /**
     * Set from the profile in loadGreetingState and reset to null whenever a local recording
     * starts or finishes, so the URL of an older upload is not shown beside a new local file.
     */
    private val _greetingAudioUrl = MutableStateFlow<String?>(null)
    /** 当前开场白录音的在线地址。 */
    val greetingAudioUrl: StateFlow<String?> = _greetingAudioUrl.asStateFlow()

    /**
     * Two sources: loadGreetingState rounds a millisecond value up to seconds, while a local
     * recording copies the recorder's recordingTime value directly.
     */
    private val _greetingDurationSeconds = MutableStateFlow(0)
    /** 当前开场白录音时长（秒），从毫秒值向上取整换算得到。 */
    val greetingDurationSeconds: StateFlow<Int> = _greetingDurationSeconds.asStateFlow()

    /**
     * True when the profile carries a non-blank audio asset key or after a local recording
     * finishes with a usable path; startRecording resets it to false.
     */
    private val _hasRecording = MutableStateFlow(false)
    /** 当前是否已经存在可用录音。 */
    val hasRecording: StateFlow<Boolean> = _hasRecording.asStateFlow()

    private val _isBusy = MutableStateFlow(false)
    /**
     * Generic busy flag for UI actions.
     */
    val isBusy: StateFlow<Boolean> = _isBusy.asStateFlow()

    private val _isPreviewing = MutableStateFlow(false)
    /**
     * Indicates TTS preview (试听) is in progress.
     */
    val isPreviewing: StateFlow<Boolean> = _isPreviewing.asStateFlow()

    private val _pendingAction = MutableStateFlow<PendingAction?>(null)
    /**
     * Pending action for the UI layer to consume.
     */
    val pendingAction: StateFlow<PendingAction?> = _pendingAction.asStateFlow()

    /**
     * 初始化时应用已缓存的个人资料，并启动后台同步与录音监听。
     */
    init {
        // Without a cached profile every field keeps its default, so the screen starts with empty
        // text in TEXT mode.
        assistantRepository.profileStore.profile?.let { applyPromptConfig(it) }
        viewModelScope.launch { syncGreeting() }

        // Collects for the ViewModel's lifetime; null emissions are skipped, so only an actual
        // file marks a recording as present.
        viewModelScope.launch {
            // 监听录音结束事件
            AudioRecorderManager.recordingFile.collect { file ->
                if (file != null) {
                    val filePath = file.absolutePath
                    if (filePath.isNotEmpty()) {
                        _hasRecording.value = true
                        _greetingAudioUrl.value = null  // 清除旧 URL
                        // The duration is the recorder's elapsed seconds at the moment the file
                        // arrives; the file itself is not measured.
                        val fileDurationSeconds = AudioRecorderManager.recordingTime.value
                        _greetingDurationSeconds.value = fileDurationSeconds
                        AppLogger.d(OpeningRemarkViewModel.TAG, "Opening remark recording finished: $filePath")
                    }
                }
            }
        }
    }

    /**
     * 根据个人资料刷新默认文本、变量表以及相关派生字段。
     */
    protected fun applyPromptConfig(data: PromptConfig) {

        // 保存原始模板、类型与变量表
        greetingTemplate = data.promptVars.greetingTemplate
        // A null type falls back to text, which makes loadGreetingState choose TEXT mode.
        greetingType = data.greetingType ?: "text"
        // Must be assigned before applyTemplateVars runs, because that method reads promptVars
        // rather than taking the map as a parameter.
        promptVars = data.promptVars.toVarsMap()
        // 使用统一的替换逻辑生成展示文本
        val replaced = applyTemplateVars(
            template = data.promptVars.greetingTemplate
        )
        _remarkText.value = replaced

        // 保存其他个人信息字段
        activeModelKey = data.activeModelKey

        ownerName = data.promptVars.ownerName
        assistantName = data.promptVars.assistantName
        defaultUserName = data.promptVars.defaultUserName

        // Runs after greetingType is assigned, because loadGreetingState compares it with audio to
        // decide the input mode.
        loadGreetingState(
            greetingAssetKey = data.greetingAudioAssetKey,
            greetingAudioUrl = data.greetingAudioUrl,
            durationMs = data.greetingAudioDurationMs
        )
    }

    /**
     * 执行模板占位符替换：基于 [promptVars] 中的键值对把 `${key}` 占位符替换成真实字符串。
     */
    protected fun applyTemplateVars(
        template: String
    ): String {
        var replaced = template
        // Each key replaces its literal dollar-brace placeholder, e.g. with name mapped to Boss,
        // "Hi ${name}" becomes "Hi Boss". Placeholders whose key is absent stay as written, and
        // keys apply in map order, so a value that itself contains a placeholder may be
        // substituted by a later key.
        promptVars.forEach { (key, value) ->
            replaced = replaced.replace("\${$key}", value)
        }
        return replaced
    }

    /**
     * 切换输入模式：由用户手动指定文本或录音模式。
     */
    fun setInputMode(mode: InputMode) {
        _inputMode.value = mode
    }

    /**
     * 开始录制开场白语音：重置录音相关状态后通过 [AudioRecorderManager] 启动录音。
     */
    fun startRecording(context: Context) {
        // The mode switch and reset happen before the recorder is asked to start, so a failed
        // start still leaves RECORDING mode with no recording.
        _inputMode.value = InputMode.RECORDING
        _hasRecording.value = false
        _greetingAudioUrl.value = null
        _greetingDurationSeconds.value = 0
        // A null path is only logged; no error state is set here, though the recorder's own error
        // flow is exposed as recordingErrorFlow.
        val filePath = AudioRecorderManager.startRecording(context, "opening_remark", "remark")
        if (filePath != null) {
            AppLogger.d(OpeningRemarkViewModel.TAG, "Opening remark recording started: $filePath")
        } else {
            AppLogger.e(OpeningRemarkViewModel.TAG, "Opening remark recording start failed")
        }
    }

    /**
     * 停止录制开场白语音，录音文件有效时更新录音状态与时长。
     */
    fun stopRecording() {
        val filePath = AudioRecorderManager.stopRecording()
        // A null or blank path leaves all recording state untouched.
        if (!filePath.isNullOrBlank()) {
            _hasRecording.value = true
            _greetingAudioUrl.value = null
            _greetingDurationSeconds.value = recordingTimeFlow.value
            AppLogger.d(OpeningRemarkViewModel.TAG, "Opening remark recording finished: $filePath")
        }
    }

    private fun syncGreeting(){

    }

    /**
     * 根据服务器下发的开场白状态，刷新输入模式和本地缓存状态。
     */
    private fun loadGreetingState(
        greetingAssetKey: String?,
        greetingAudioUrl: String?,
        durationMs: Long?
    ) {
        greetingAudioAssetKey = greetingAssetKey.orEmpty()
        _greetingAudioUrl.value = greetingAudioUrl

        // Rounds up to whole seconds: 1 ms gives 1, 1000 ms gives 1, 1001 ms gives 2; null, zero
        // or negative values give 0.
        val durationSeconds = when {
            durationMs == null || durationMs <= 0L -> 0
            else -> ((durationMs + 999L) / 1000L).toInt()
        }
        _greetingDurationSeconds.value = durationSeconds

        // Presence depends only on the asset key, so a URL without a key still counts as no
        // recording.
        val hasRecording = greetingAudioAssetKey.isNotBlank()

        _hasRecording.value = hasRecording
        // RECORDING needs both the audio type and an asset key; an audio type with a blank key
        // falls back to TEXT.
        _inputMode.value = if (greetingType == "audio" && hasRecording) {
            InputMode.RECORDING
        } else {
            InputMode.TEXT
        }
    }

    companion object {
        private const val TAG = "OpeningRemarkViewModel"
    }
}
