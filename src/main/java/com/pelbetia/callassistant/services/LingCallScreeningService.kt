/*
 * Screens each call the system passes to this service and always answers with a response that lets
 * the call through. For incoming calls that carry a number, it first asks the backend which scene
 * the number belongs to, and it sends the response only after that lookup. It then hands the
 * number and scene name to IncomingCallUiCoordinator, together with callbacks that later report
 * the allowed answer, the answer preference, the shown popup and the answer-result check to the
 * backend. Every backend request goes through safeCall, so a failure becomes a logged warning and
 * a null or false result instead of an exception.
 */
package com.pelbetia.callassistant.services

import network.CallApiService

import preference.PreferenceManager
import utils.ScreeningRoleChecker

import helpers.safeCall

import com.pelbetia.callassistant.data.local.AppDatabase

import callbacks.IncomingCallListener

import core.AppCoroutineScopes
import logging.AppLogger
import core.SettingsStore

import android.telecom.Call
import android.telecom.CallScreeningService

import com.pelbetia.callassistant.data.models.IncomingAnswerResultCheckResponse
import com.pelbetia.callassistant.data.models.PhoneSceneResponse

import dagger.hilt.android.AndroidEntryPoint
import model.IncomingCallListener.AI_ANSWER_CONFIRM

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 通话筛选服务 - 筛选来电并查询代接结果
 */
@AndroidEntryPoint(CallScreeningService::class)
class LingCallScreeningService : Hilt_LingCallScreeningService() {
    
    @Inject
    lateinit var database: AppDatabase
    
    @Inject
    lateinit var callApiService: CallApiService
    
    @Inject
    lateinit var preferenceManager: PreferenceManager
    
    /**
     * currentDeviceCode() is read again for every request and sent as the uid.
     */
    @Inject
    lateinit var settings: SettingsStore

    override fun onScreenCall(callDetails: Call.Details) {
        val rawHandle = callDetails.handle?.toString()
        // For a tel handle the part after the scheme is used, and other schemes fall back to their
        // non-blank scheme-specific part; for example, tel:12345 gives 12345. A blank tel part
        // trims to an empty string, and the empty-number branch below then treats it like a
        // missing number.
        val extractedNumber = callDetails.handle?.let { handle ->
            when {
                handle.scheme == "tel" -> handle.schemeSpecificPart
                !handle.schemeSpecificPart.isNullOrBlank() -> handle.schemeSpecificPart
                else -> null
            }?.trim()
        }
        // The direction string is used only in the log line below.
        val direction = when (callDetails.callDirection) {
            Call.Details.DIRECTION_INCOMING -> "INCOMING"
            Call.Details.DIRECTION_OUTGOING -> "OUTGOING"
            else -> "UNKNOWN"
        }
        AppLogger.info(
            "onScreenCall direction=$direction handle=${rawHandle} number=${extractedNumber ?: "unknown"}"
        )

        // Without the screening role the call is allowed at once, and no flag, lookup or UI
        // handling follows.
        if (!ScreeningRoleChecker.isHeld(this)) {
            allowCall(callDetails)
            return
        }

        // Outgoing and unknown-direction calls are allowed without any backend contact.
        if (callDetails.callDirection != Call.Details.DIRECTION_INCOMING) {
            allowCall(callDetails)
            return
        }
        // The flag is set before the number check, so it is also set for incoming calls that have
        // no usable number.
        preferenceManager.putBoolean(KEY_CALL_RECORD_NEEDS_REFRESH_AFTER_INCOMING_CALL_UI, true)

        val phoneNumber = extractedNumber.orEmpty()
        if (phoneNumber.isNotEmpty()) {
            // The call is allowed only after the lookup coroutine finishes, whether the lookup
            // succeeded or not; a failed lookup gives null, which becomes an empty caller name.
            // The callId is just the hash code of the details object.
            AppCoroutineScopes.appScope.launch {
                val lookupResult = queryPhoneScene(phoneNumber)
                allowCall(callDetails)
                startIncomingCallHandling(
                    callId = callDetails.hashCode().toString(),
                    phoneNumber = phoneNumber,
                    callerName = lookupResult?.sceneName ?: "",
                    listener = EmptyIncomingCallListener
                )
            }
        } else {
            // An incoming call without a number is allowed, and no incoming-call UI is prepared
            // for it.
            allowCall(callDetails)
        }
    }

    private fun allowCall(callDetails: Call.Details) {
        // Passing false for both flags means the call is neither disallowed nor rejected.
        respondToCall(callDetails, buildCallResponse(false, false))
    }

    /**
     * The elapsed time covers the whole safeCall and is logged on both success and failure; the
     * function returns null on failure.
     */
    private suspend fun queryPhoneScene(phoneNumber: String): PhoneSceneResponse? {
        val startAt = System.currentTimeMillis()
        val result = safeCall(
            tag = "LingCallScreeningService",
            failureMessage = "查询号码场景失败"
        ) {
            callApiService.checkIncomingCall(
                uid = settings.currentDeviceCode(),
                phone = phoneNumber,
                incomingTime = System.currentTimeMillis()
            )
        }
        val cost = System.currentTimeMillis() - startAt
        return result.onSuccess { response ->
            AppLogger.info("接口返回号码场景: $phoneNumber -> ${response.sceneName}, 耗时=${cost}ms")
        }.onFailure {
            AppLogger.warn("LingCallScreeningService", "查询号码场景失败, 耗时=${cost}ms")
        }.getOrNull()
    }

    /**
     * 上报允许代接的号码
     */
    private suspend fun reportAnswerAllowed(phoneNumber: String) {
        safeCall(
            tag = "LingCallScreeningService",
            failureMessage = "上报允许代接失败"
        ) {
            callApiService.reportAnswerAllowed(
                uid = settings.currentDeviceCode(),
                phone = phoneNumber,
                time = System.currentTimeMillis()
            )
        }.onSuccess {
            AppLogger.info("已上报允许代接号码: $phoneNumber")
        }.onFailure {
            AppLogger.warn("LingCallScreeningService", "上报允许代接失败")
        }
    }

    /**
     * Returns true only when the request succeeds and the response's ok is true. A null or blank
     * number returns false without making a request.
     */
    private suspend fun setCallAnswerPreference(phoneNumber: String?): Boolean {
        if (phoneNumber.isNullOrBlank()) return false
        return safeCall(
            tag = "LingCallScreeningService",
            failureMessage = "设置来电接听偏好失败"
        ) {
            callApiService.setCallAnswerPreference(
                uid = settings.currentDeviceCode(),
                phone = phoneNumber,
                rule = "uid_number"
            )
        }.onSuccess { response ->
            AppLogger.info(
                "设置来电接听偏好完成 decisionId=${response.decisionId} route=${response.route} ok=${response.ok}"
            )
        }.onFailure {
            AppLogger.warn("LingCallScreeningService", "设置来电接听偏好失败")
        }.getOrNull()
            ?.ok == true
    }

    // 状态为 checking 时按 retryAfterSec（0~5 秒）延迟后再查询一次
    private suspend fun checkAnswerResult(phone: String?) {
        if (phone.isNullOrBlank()) return
        val first = fetchAnswerResult(phone) ?: return
        // The answer result was already received by the service, so no overlay is needed.
        if (first.serviceReceived) return
        val finalResult = if (first.status == "checking") {
            // For example, a retryAfterSec of 8 is clamped to 5 and waits 5000 ms, while -2 is
            // clamped to 0 and refetches immediately.
            val delayMs = first.retryAfterSec.coerceIn(0, 5) * 1000L
            if (delayMs > 0) {
                delay(delayMs)
            }
            // If this second fetch fails, the null result makes the function return without
            // notifying.
            fetchAnswerResult(phone)
        } else {
            first
        } ?: return
        if (finalResult.serviceReceived) return
        // The failure overlay appears only when the final response asks for the user to be
        // notified.
        if (finalResult.shouldNotifyUser) {
            CallOverlayManager.showAnswerFailedOverlay()
        } else {
            AppLogger.info("incoming answer result not received status=${finalResult.status} notify=false")
        }
    }

    /**
     * Only uid and phone identify the call, because callId is sent as null; a failure returns
     * null.
     */
    private suspend fun fetchAnswerResult(phone: String): IncomingAnswerResultCheckResponse? {
        return safeCall(
            tag = "LingCallScreeningService",
            failureMessage = "incoming answer result check failed"
        ) {
            callApiService.checkIncomingAnswerResult(
                uid = settings.currentDeviceCode(),
                phone = phone,
                callId = null
            )
        }.onFailure {
            AppLogger.warn("LingCallScreeningService", "incoming answer result check failed")
        }.getOrNull()
    }

    /**
     * 上报来电弹框已展示
     */
    private suspend fun reportScreenPopupShown(phoneNumber: String) {
        safeCall(
            tag = "LingCallScreeningService",
            failureMessage = "上报来电弹框已展示失败"
        ) {
            callApiService.reportScreenPopupShown(
                uid = settings.currentDeviceCode(),
                phone = phoneNumber,
                time = System.currentTimeMillis()
            )
        }.onSuccess {
            AppLogger.info("已上报来电弹框已展示: $phoneNumber")
        }.onFailure {
            AppLogger.warn("LingCallScreeningService", "上报来电弹框已展示失败")
        }
    }

    // ========== 辅助方法 ==========

    private fun buildCallResponse(
        disallowCall: Boolean,
        rejectCall: Boolean
    ): CallResponse {
        // Silencing, call-log skipping and notification skipping are all off, so an allowed call
        // rings and is logged and notified as usual.
        return CallResponse.Builder()
            .setDisallowCall(disallowCall)
            .setRejectCall(rejectCall)
            .setSilenceCall(false)
            .setSkipCallLog(false)
            .setSkipNotification(false)
            .build()
    }

    /**
     * The caller name and the four callbacks are handed to the coordinator; the second callback does
     * nothing.
     */
    private fun startIncomingCallHandling(
        callId: String,
        phoneNumber: String,
        callerName: String,
        listener: IncomingCallListener
    ) {
        // Each callback launches its own coroutine on the app scope, so whatever invokes it does
        // not wait for the network. The fourth callback runs the answer-result check.
        IncomingCallUiCoordinator.preparePendingIncomingCall(
            this,
            phoneNumber,
            callerName,
            AI_ANSWER_CONFIRM,
            {
                // Both requests run one after the other in the same coroutine, so the preference
                // request starts only after the report has succeeded or failed.
                AppCoroutineScopes.appScope.launch {
                    reportAnswerAllowed(phoneNumber)
                    setCallAnswerPreference(phoneNumber)
                }
            },
            {},
            { AppCoroutineScopes.appScope.launch { reportScreenPopupShown(phoneNumber) } },
            { AppCoroutineScopes.appScope.launch { checkAnswerResult(phoneNumber) } }
        )
        // Registration is requested after every prepared call, so the monitor must tolerate
        // repeated calls; init gives it the context it registers with.
        IncomingCallStateMonitor.init(this)
    }

    /**
     * A listener whose four callbacks all do nothing, passed from onScreenCall.
     */
    private object EmptyIncomingCallListener : IncomingCallListener {
        override fun onIncomingCallAnswered() = Unit
        override fun onIncomingCallDeclined() = Unit
        override fun onCallStarted() = Unit
        override fun onCallEnded() = Unit
    }

    companion object {
        /**
         * This preference key is set to true for every incoming call that passes the role and
         * direction checks.
         */
        private const val KEY_CALL_RECORD_NEEDS_REFRESH_AFTER_INCOMING_CALL_UI =
            "call_record_needs_refresh_after_incoming_call_ui"
    }
}
