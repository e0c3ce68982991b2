/*
 * Drives voice-clone recording through the shared AudioRecorderManager and tracks the clone job's
 * outcome in StateFlows. startRecording sets the recording flag only when the recorder returns a
 * path, and onCleared releases the recorder. pollCloneJob is a suspend function that runs in the
 * caller's coroutine and queries the job status repeatedly. Unless cancelled, it ends in success,
 * failure, query error or timeout, and each outcome clears the processing flag and publishes a
 * result.
 */
package com.pelbetia.callassistant.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import repository.AssistantRepository
import util.AppLogger
import util.AudioRecorderManager

/**
 * 语音克隆视图模型
 *
 * 负责录音管理、语音克隆任务状态轮询等业务逻辑
 */
@HiltViewModel
class VoiceCloneViewModel @Inject constructor(
    private val assistantRepository: AssistantRepository
) : ViewModel() {
    
    /** 录音状态流 */
    val recordingStatusFlow = AudioRecorderManager.recordingStatus
    val recordingTimeFlow = AudioRecorderManager.recordingTime
    val recordingErrorFlow = AudioRecorderManager.recordingError
    
    /** 是否正在处理克隆请求 */
    private val _isProcessingState = MutableStateFlow(false)
    /**
     * Only processing and result are exposed as read-only flows; the other state holders stay
     * private.
     */
    val isProcessingFlow: StateFlow<Boolean> = _isProcessingState.asStateFlow()
    
    /** 是否已成功 */
    private val _isSucceededState = MutableStateFlow(false)
    
    /** 克隆结果状态 */
    private val _resultState = MutableStateFlow<CloneResult?>(null)
    val resultFlow: StateFlow<CloneResult?> = _resultState.asStateFlow()
    
    /** 错误消息 */
    private val _errorMessageState = MutableStateFlow<String?>(null)
    
    /** 状态文本 */
    private val _statusTextState = MutableStateFlow<String?>(null)
    
    /** 是否正在录音中 */
    private val _isRecordingState = MutableStateFlow(false)

    override fun onCleared() {
        // Releases the same AudioRecorderManager that OpeningRemarkViewModel records with.
        AudioRecorderManager.release()
    }

    /**
     * 开始录音
     * @param context Android 上下文
     */
    fun startRecording(context: Context) {
        // On a null path only an error message is stored, and the recording flag keeps its
        // previous value.
        val filePath = AudioRecorderManager.startRecording(context, fileName = "voice_clone", prefix = "clone")
        if (filePath != null) {
            _isRecordingState.value = true
            AppLogger.d(TAG, "录音开始: $filePath")
        } else {
            _errorMessageState.value = "录音启动失败"
            AppLogger.e(TAG, "录音启动失败")
        }
    }
    
    companion object {
        private const val TAG = "VoiceCloneViewModel"
    }

    /**
     * 暂停录音
     */
    fun pauseRecording() {
        AudioRecorderManager.pauseRecording()
    }

    /**
     * 轮询声音克隆任务状态：最多查询 40 次，每次间隔 3 秒
     */
    suspend fun pollCloneJob(jobId: String) {
        // Forty attempts with 3-second gaps give at most 39 waits, about 117 seconds plus query
        // time, before the timeout branch.
        val maxAttempts = 40
        repeat(maxAttempts) { attempt ->
            if (attempt > 0) {
                // No wait before the first query, so a job that has already finished is reported
                // at once.
                delay(3_000L)
            }
            val queryResult = assistantRepository.getVoiceCloneJobStatus(jobId)
            queryResult.getOrNull()?.let { response ->
                _statusTextState.value = response.statusText ?: response.state
                val state = response.state
                // Matching ignores case; any state outside the two groups falls through, and
                // polling continues.
                when {
                    state.equals("success", ignoreCase = true) || state.equals("succeeded", ignoreCase = true) || state.equals("completed", ignoreCase = true) -> {
                        AppLogger.d(TAG, "声音克隆训练成功: ${response.jobId}")
                        _isSucceededState.value = true
                        _isProcessingState.value = false
                        _resultState.value = CloneResult.Success()
                        // A non-local return from the repeat lambda leaves pollCloneJob entirely,
                        // skipping the timeout block.
                        return
                    }
                    state.equals("failed", ignoreCase = true) || state.equals("failure", ignoreCase = true) || state.equals("error", ignoreCase = true) -> {
                        // The message uses the first non-null of failureReason, upstreamMessage
                        // and statusText, and a fixed default after those.
                        val message = response.failureReason ?: response.upstreamMessage ?: response.statusText ?: "声音克隆训练失败"
                        AppLogger.e(TAG, "声音克隆训练失败: $message")
                        _errorMessageState.value = message
                        _isProcessingState.value = false
                        _resultState.value = CloneFailure(message)
                        return
                    }
                }
            }
            // A failed query ends polling at once instead of retrying on the next attempt.
            queryResult.exceptionOrNull()?.let { error ->
                AppLogger.e(TAG, "查询声音克隆任务状态失败: ${error.message}")
                val message = error.message ?: "查询任务状态失败"
                _errorMessageState.value = message
                _isProcessingState.value = false
                _statusTextState.value = null
                _resultState.value = CloneFailure(message)
                return
            }
        }
        // Reached only when all 40 attempts returned neither a success state, a failure state nor
        // a query error.
        val timeoutMessage = "声音克隆训练超时，请稍后查看结果"
        _errorMessageState.value = timeoutMessage
        _isProcessingState.value = false
        _statusTextState.value = null
        _resultState.value = CloneFailure(timeoutMessage)
    }

    /** 克隆结果状态 */
    sealed class CloneResult {
        /**
         * Carries a default success message when none is given.
         */
        data class Success(val message: String = "声音克隆创建成功") : CloneResult()
    }
}
