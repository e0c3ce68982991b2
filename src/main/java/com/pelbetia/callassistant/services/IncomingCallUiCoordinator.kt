/*
 * Holds at most one pending incoming call and decides which call overlay appears as telephony
 * states arrive. preparePendingIncomingCall stores a new call and starts building its overlay in
 * the background. onPendingOverlayPrepared attaches that overlay only while it still belongs to
 * the current, unshown and unexpired call. On ringing, showPendingIncomingCall shows the prepared
 * overlay, or builds one on the spot, subject to two stored preferences. Off-hook and idle later
 * turn a USER_ANSWER_DIRECTLY call into a feedback overlay. Shared state is guarded by this
 * object's monitor, and button actions are read under the lock but invoked outside it.
 */
package com.pelbetia.callassistant.services

import logging.AppLogger
import android.content.Context
import model.IncomingCallListener
import model.PendingIncomingCall
import model.UserAnswerFeedbackCall

object IncomingCallUiCoordinator {
    private const val TAG = "IncomingCallUiCoordinator"

    private const val PENDING_INCOMING_CALL_TTL_MS = 10_000L

    private var pendingIncomingCall: PendingIncomingCall? = null
    /**
     * Set at the first ring. Once true, expiry no longer clears the call, and the idle path stops
     * keeping it.
     */
    private var pendingIncomingCallShown: Boolean = false
    /**
     * True only after an overlay in USER_ANSWER_DIRECTLY mode was shown. Every feedback path
     * requires it.
     */
    private var userAnswerDirectlyOverlayShown: Boolean = false
    /**
     * Recorded at off-hook with waitForIdle true and consumed when the call goes idle.
     */
    private var userAnswerFeedbackCall: UserAnswerFeedbackCall? = null

    /**
     * Replaces any earlier pending call and resets both shown flags. The overlay's buttons carry
     * the returned id, so a button on an overlay built for a replaced call finds no action.
     */
    @Synchronized
    fun preparePendingIncomingCall(
        context: Context,
        phoneNumber: String? = null,
        sceneName: String?,
        overlayMode: IncomingCallListener = IncomingCallListener.AI_ANSWER_CONFIRM,
        onAiAnswer: (() -> Unit)?,
        onRefuseAnswer: (() -> Unit)?,
        onUserAnswerFeedbackAllow: (() -> Unit)? = null,
        onShown: (() -> Unit)? = null
    ): Long {
        val pending = PendingIncomingCall(
            phoneNumber = phoneNumber,
            sceneName = sceneName,
            overlayMode = overlayMode,
            onAiAnswer = onAiAnswer,
            onRefuseAnswer = onRefuseAnswer,
            onUserAnswerFeedbackAllow = onUserAnswerFeedbackAllow,
            onShown = onShown
        )
        pendingIncomingCall = pending
        pendingIncomingCallShown = false
        userAnswerDirectlyOverlayShown = false

        val appContext = context.applicationContext
        // The pending call is stored before this starts, so onReady can match it even if the
        // overlay finishes at once.
        CallOverlayManager.prepareOverlayAsync(
            pendingCallId = pending.pendingCallId,
            sceneName = sceneName,
            overlayMode = overlayMode,
            onAiAnswer = {
                performAiAnswer(appContext, pending.pendingCallId)
            },
            onRefuseAnswer = {
                performRefuseAnswer(appContext, pending.pendingCallId)
            },
            onReady = ::onPendingOverlayPrepared
        )
        return pending.pendingCallId
    }

    /**
     * Example: call A is prepared, then call B replaces it before A's overlay is ready. A's
     * onReady arrives with A's id, does not match B, and is dropped.
     */
    @Synchronized
    fun onPendingOverlayPrepared(pendingCallId: Long, preparedOverlay: CallOverlayManager.PreparedOverlay) {
        val pending = pendingIncomingCall
        if (pending == null || pending.pendingCallId != pendingCallId) {
            AppLogger.d(TAG, "prepared overlay ignored: pending not matched id=$pendingCallId")
            return
        }
        // Once shown, the call already used the fallback overlay, so a late prepared overlay is
        // not attached.
        if (pendingIncomingCallShown) {
            AppLogger.d(TAG, "prepared overlay ignored: pending already shown id=$pendingCallId")
            return
        }
        if (pending.isExpired()) {
            AppLogger.d(
                TAG,
                "prepared overlay ignored: pending expired id=$pendingCallId age=${pending.ageMs()}ms"
            )
            clearPendingIncomingCall()
            return
        }
        pending.preparedOverlay = preparedOverlay
        AppLogger.d(
            TAG,
            "prepared overlay stored id=$pendingCallId age=${pending.ageMs()}ms"
        )
    }

    @Synchronized
    fun showPendingIncomingCall(context: Context): Boolean {
        AppLogger.d(
            TAG,
            "showPendingIncomingCall start hasPending=${pendingIncomingCall != null} shown=$pendingIncomingCallShown"
        )
        val pending = pendingIncomingCall ?: return false
        // A call already shown keeps its pending state, so its overlay buttons still find their
        // actions when it rings past the expiry.
        if (!pendingIncomingCallShown && pending.isExpired()) {
            AppLogger.d(
                TAG,
                "pending incoming call expired before show, age=${pending.ageMs()}ms"
            )
            clearPendingIncomingCall()
            return false
        }
        // A repeated RINGING state returns true without showing the overlay a second time.
        if (pendingIncomingCallShown) return true

        // Marked shown before the preference checks, so a call with the assistant or popup turned
        // off still counts as shown. Expiry or idle will not keep it waiting.
        pendingIncomingCallShown = true
        val appContext = context.applicationContext
        val assistantEnabled = isAssistantActivationEnabled(appContext)
        val popupEnabled = isIncomingCallPopupNotificationEnabled(appContext)
        AppLogger.d(
            TAG,
            "pending incoming call ready to show id=${pending.pendingCallId} age=${pending.ageMs()}ms mode=${pending.overlayMode} scene=${pending.sceneName.orEmpty()} assistantEnabled=$assistantEnabled popupEnabled=$popupEnabled"
        )
        if (!assistantEnabled) return true
        if (!popupEnabled) return true
        // The prebuilt overlay is preferred. The fallback builds one with the same id-checked
        // actions.
        pending.preparedOverlay?.let { preparedOverlay ->
            AppLogger.d(TAG, "calling CallOverlayManager.showPreparedOverlay id=${pending.pendingCallId}")
            CallOverlayManager.showPreparedOverlay(
                preparedOverlay,
                onDismiss = { pending.onShown?.invoke() }
            )
            AppLogger.d(TAG, "CallOverlayManager.showPreparedOverlay returned id=${pending.pendingCallId}")
        } ?: run {
            AppLogger.d(TAG, "calling CallOverlayManager.showOverlay fallback id=${pending.pendingCallId}")
            CallOverlayManager.showOverlay(
                callSceneName = pending.sceneName,
                overlayMode = pending.overlayMode,
                onAiAnswer = { performAiAnswer(appContext, pending.pendingCallId) },
                onRefuseAnswer = { performRefuseAnswer(appContext, pending.pendingCallId) },
                onDismiss = { pending.onShown?.invoke() }
            )
            AppLogger.d(TAG, "CallOverlayManager.showOverlay fallback returned id=${pending.pendingCallId}")
        }
        // Only reached when an overlay was actually shown, so feedback is only possible for calls
        // whose overlay appeared.
        markUserAnswerDirectlyOverlayShownIfNeeded(pending)
        AppLogger.d(
            TAG,
            "pending incoming call shown after ${System.currentTimeMillis() - pending.createdAtMillis}ms"
        )
        return true
    }

    @Synchronized
    fun onCallOffHook(context: Context) {
        pendingIncomingCall?.let { pending ->
            if (pending.overlayMode == IncomingCallListener.USER_ANSWER_DIRECTLY && userAnswerDirectlyOverlayShown) {
                val phoneNumber = pending.phoneNumber
                if (!phoneNumber.isNullOrBlank()) {
                    userAnswerFeedbackCall = UserAnswerFeedbackCall(
                        phoneNumber = phoneNumber,
                        pendingCallId = pending.pendingCallId,
                        waitForIdle = true,
                        onUserAnswerFeedbackAllow = pending.onUserAnswerFeedbackAllow
                    )
                    AppLogger.d(
                        TAG,
                        "user answered directly, wait for call idle id=${pending.pendingCallId}"
                    )
                }
            }
        }
        dismissAll(context)
    }

    fun markUserAnswerDirectlyOverlayShownIfNeeded(pending: PendingIncomingCall) {
        if (pending.overlayMode == IncomingCallListener.USER_ANSWER_DIRECTLY) {
            userAnswerDirectlyOverlayShown = true
        }
    }

    /**
     * Same conditions as the off-hook path, but returns feedback marked for immediate display and
     * drops any feedback stored for idle, so it is not shown twice.
     */
    @Synchronized
    fun buildImmediateFeedbackCallIfNeeded(pending: PendingIncomingCall): UserAnswerFeedbackCall? {
        if (pending.overlayMode == IncomingCallListener.USER_ANSWER_DIRECTLY && userAnswerDirectlyOverlayShown) {
            val phoneNumber = pending.phoneNumber
            if (!phoneNumber.isNullOrBlank()) {
                userAnswerFeedbackCall = null
                return UserAnswerFeedbackCall(
                    phoneNumber = phoneNumber,
                    pendingCallId = pending.pendingCallId,
                    waitForIdle = false,
                    onUserAnswerFeedbackAllow = pending.onUserAnswerFeedbackAllow
                )
            }
        }
        return null
    }

    /**
     * The action is looked up under the lock and run outside it. A null id matches any pending
     * call. Example: a button from call 5 tapped after call 6 was prepared finds no action, logs,
     * and still dismisses.
     */
    fun performAiAnswer(context: Context, pendingCallId: Long? = null) {
        val action = synchronized(this) {
            pendingIncomingCall
                ?.takeIf { pendingCallId == null || it.pendingCallId == pendingCallId }
                ?.onAiAnswer
        }
        action?.invoke() ?: AppLogger.i(TAG, "aiAnswer action missing")
        dismissAll(context)
    }

    fun performRefuseAnswer(context: Context, pendingCallId: Long? = null) {
        val action = synchronized(this) {
            pendingIncomingCall
                ?.takeIf { pendingCallId == null || it.pendingCallId == pendingCallId }
                ?.onRefuseAnswer
        }
        action?.invoke() ?: AppLogger.i(TAG, "refuseAnswer action missing")
        dismissAll(context)
    }

    /**
     * Closes the overlay only. Pending-call state is left for clearPendingIncomingCall.
     */
    fun dismissAll(context: Context) {
        CallOverlayManager.dismiss()
    }

    /**
     * Stored idle feedback is not touched here. showUserAnswerFeedback clears it separately.
     */
    @Synchronized
    fun clearPendingIncomingCall() {
        pendingIncomingCall = null
        pendingIncomingCallShown = false
        userAnswerDirectlyOverlayShown = false
    }

    /**
     * Also clears an unshown call whose lifetime ran out, so the idle path stops waiting for it.
     */
    @Synchronized
    fun hasPendingIncomingCallNotShown(): Boolean {
        val pending = pendingIncomingCall ?: return false
        if (pendingIncomingCallShown) return false
        if (pending.isExpired()) {
            AppLogger.d(
                TAG,
                "pending incoming call expired while waiting, age=${pending.ageMs()}ms"
            )
            clearPendingIncomingCall()
            return false
        }
        return true
    }

    /**
     * Feedback stored at off-hook wins. Otherwise it is built from the pending call. Returning
     * false lets the monitor go on to dismiss and clear.
     */
    fun showUserAnswerFeedbackIfNeeded(): Boolean {
        synchronized(this) {
            val pendingFeedback = userAnswerFeedbackCall
            val feedbackCall = if (pendingFeedback != null && pendingFeedback.waitForIdle) {
                pendingFeedback
            } else {
                // Calling this synchronized method while holding the same monitor is allowed,
                // because JVM monitors are reentrant.
                buildIdleFeedbackCallIfNeeded() ?: return false
            }
            return showUserAnswerFeedback(feedbackCall)
        }
    }

    @Synchronized
    private fun buildIdleFeedbackCallIfNeeded(): UserAnswerFeedbackCall? {
        val pending = pendingIncomingCall ?: return null
        if (pending.overlayMode != IncomingCallListener.USER_ANSWER_DIRECTLY) return null
        if (!userAnswerDirectlyOverlayShown) return null
        val phoneNumber = pending.phoneNumber?.takeIf(String::isNotBlank) ?: return null
        return UserAnswerFeedbackCall(
            phoneNumber = phoneNumber,
            pendingCallId = pending.pendingCallId,
            waitForIdle = false,
            onUserAnswerFeedbackAllow = pending.onUserAnswerFeedbackAllow
        )
    }

    /**
     * Clears the stored feedback and the pending call before showing, so the same feedback cannot
     * appear twice. A null argument returns false.
     */
    fun showUserAnswerFeedback(feedbackCall: UserAnswerFeedbackCall?): Boolean {
        synchronized(this) {
            feedbackCall?.let { pendingFeedbackCall ->
                AppLogger.d(
                    TAG,
                    "show user answer feedback id=${pendingFeedbackCall.pendingCallId} phone=${pendingFeedbackCall.phoneNumber}"
                )
                userAnswerFeedbackCall = null
                clearPendingIncomingCall()
                CallOverlayManager.showUserAnswerFeedbackOverlay(pendingFeedbackCall.onUserAnswerFeedbackAllow)
                return true
            }
        }
        return false
    }

    /**
     * Both preferences default to false, so with nothing saved, showPendingIncomingCall marks the
     * call shown but displays no overlay.
     */
    private fun isAssistantActivationEnabled(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean("assistant_activation_enabled", false)
    }

    private fun isIncomingCallPopupNotificationEnabled(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean("notification_settings_incoming_call_popup", false)
    }

    /**
     * Both preference reads above use this one shared-preferences file.
     */
    private const val PREFS_NAME = "callassistant_prefs"
}
