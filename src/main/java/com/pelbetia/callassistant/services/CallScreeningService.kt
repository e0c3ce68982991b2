/*
 * Answers every call the system asks it to screen with a response that lets the call through,
 * neither disallowed nor rejected. onScreenCall reads the number from the call handle and, from
 * Android 10, the call direction. The companion shows an incoming-call UI, a notification when
 * locked or a floating overlay otherwise, with end-call callbacks routed to
 * IncomingCallNotifier.endCall.
 */
package com.pelbetia.callassistant.services

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telecom.Call
import android.telecom.CallScreeningService.CallResponse
import android.widget.Toast
import com.pelbetia.callassistant.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import overlay.CallActionBridge
import overlay.FloatingCallOverlay
import overlay.IncomingCallNotifier
import state.CallStateHolder
import util.AppToast
import javax.inject.Inject

/**
 * 来电筛选服务
 * 使用 onScreenCall 方法处理来电
 */
@AndroidEntryPoint(android.telecom.CallScreeningService::class)
class CallScreeningService : Hilt_CallScreeningService() {

    companion object {
        /**
         * 构建通话响应
         * 内部使用 @SuppressLint 避免 API 29 以下警告
         */
        @SuppressLint("NewApi")
        private fun buildCallResponse(disallowCall: Boolean, rejectCall: Boolean): CallResponse {
            // setSilenceCall exists only from API 29, so only this branch sets it; both branches
            // keep the call log entry and notification.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                CallResponse.Builder()
                    .setDisallowCall(disallowCall)
                    .setRejectCall(rejectCall)
                    .setSilenceCall(false)
                    .setSkipCallLog(false)
                    .setSkipNotification(false)
                    .build()
            } else {
                @Suppress("DEPRECATION")
                CallResponse.Builder()
                    .setDisallowCall(disallowCall)
                    .setRejectCall(rejectCall)
                    .setSkipCallLog(false)
                    .setSkipNotification(false)
                    .build()
            }
        }

        /**
         * 显示来电弹窗
         * 锁屏时显示全屏通知，否则显示悬浮窗
         */
        fun showIncomingCallOverlay(service: CallScreeningService, sceneName: String?) {
            // The bridge callback is set before either branch, so the end action is wired for both
            // the notification and the overlay.
            CallActionBridge.setEndCallCallback {
                IncomingCallNotifier.endCall(service)
            }

            val keyguardManager = service.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

            if (keyguardManager.isKeyguardLocked) {
                // 锁屏状态显示通知
                IncomingCallNotifier.showIncomingCallNotification(service.applicationContext, sceneName)
            } else {
                // 前台显示悬浮窗
                if (!Settings.canDrawOverlays(service)) {
                    // Without overlay permission only a toast appears and no overlay is shown for
                    // this call.
                    Toast.makeText(service, R.string.overlay_permission_required, Toast.LENGTH_SHORT).show()
                } else {
                    FloatingCallOverlay.hide()
                    FloatingCallOverlay.setEndCallCallback {
                        IncomingCallNotifier.endCall(service)
                    }
                    FloatingCallOverlay.show(service, sceneName)
                }
            }
        }
    }

    @Inject
    lateinit var callStateHolder: CallStateHolder

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others launched here; Main runs
     * them on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate() {
        super.onCreate()
        // Below Android 10 the service still starts but only warns with a toast that screening is
        // unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            AppToast.show(R.string.call_screening_unsupported)
        }
    }

    override fun onScreenCall(callDetails: Call.Details) {
        val handle = callDetails.handle
        // For non-tel schemes a blank part becomes null; a tel part is trimmed even when blank,
        // e.g. " 123 " yields "123".
        val phoneNumber = handle?.let { uri ->
            when (uri.scheme) {
                "tel" -> uri.schemeSpecificPart
                else -> uri.schemeSpecificPart?.takeIf { it.isNotBlank() }
            }
        }?.trim()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callDetails.callDirection
        }

        // Direction is only known from API 29, so below that every call counts as incoming.
        val isNotIncoming =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    callDetails.callDirection != Call.Details.DIRECTION_INCOMING

        // Both branches send the same allow response; only an incoming call with a number goes
        // through the scope.
        if (!isNotIncoming && phoneNumber != null) {
            scope.launch {
                respondToCall(callDetails, buildCallResponse(false, false))
            }
        } else {
            respondToCall(callDetails, buildCallResponse(false, false))
        }
    }
}
