/*
 * Tracks the phone's call state in static fields and shows a window-manager overlay for an
 * incoming call when its decision asks to notify the user. registerCallStateListener checks
 * canHandleIncoming, registers a TelephonyCallback on Android 12+ or a PhoneStateListener on older
 * releases, starts KeepAliveService and feeds the current state into onCallStateChanged. That
 * method drives showOverlay through retryPendingCall while ringing, and shows a second, feedback
 * overlay once the phone goes idle after a shown "user_answer_directly" call. pendingCall,
 * retryCall, handledCall, ringing and overlayView are shared by every method.
 * unregisterCallStateListener clears all of them and stops the service.
 */
package com.pelbetia.callassistant;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.pelbetia.callassistant.services.KeepAliveService;

import display.OverlayContexts;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public abstract class IncomingCallState {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so background decision tasks run one at a time in submission order.
     */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public static TelephonyManager telephonyManager;
    public static CallStateCallback callStateCallback;
    public static LegacyCallStateListener legacyCallStateListener;
    public static volatile PendingDecision pendingCall;
    public static volatile PendingDecision retryCall;
    public static PendingDecision handledCall;
    public static volatile boolean ringing;
    public static CallOverlay overlayView;

    /**
     * Acts only on a "notify_user" call whose session still equals the current one while handling
     * is allowed. A thrown request or a null payload ends the check silently, and
     * "service_received" ends it too.
     */
    public static void checkAnswerResult(Context appContext, PendingDecision call, int attempt) {
        final String action = call.clientAction;
        final NativeCredentials session = call.session;
        if (!action.equals("notify_user")
                || !canHandleIncoming(appContext)
                || !Objects.equals(NativeRuntimeManager.INSTANCE.getSession(appContext), session)) {
            return;
        }
        final JSONObject payload;
        try {
            payload = NativeRuntimeManager.sendApiRequest(
                    appContext,
                    session,
                    "/api/me/incoming-answer-result-check",
                    new JSONObject().put("decision_id", call.decisionId),
                    48
            );
        } catch (Throwable exception) {
            return;
        }
        if (payload == null || payload.optBoolean("service_received")) return;
        if (payload.optBoolean("should_notify_user")) {
            // A CallDecisionTask of kind 1 is posted to the main thread rather than run here.
            mainHandler.post(new CallDecisionTask(appContext, call, 1));
            return;
        }
        // A retry is scheduled only while attempt is below 2. The delay is retry_after_sec clamped
        // to 1..5 seconds: 10 gives 5000 ms, while 0 or a missing value gives 1000 ms.
        if (Objects.equals(payload.optString("status"), "checking") && attempt < 2) {
            mainHandler.postDelayed(
                    new RetryTask(appContext, call, attempt, 0),
                    RangesKt.coerceIn(payload.optInt("retry_after_sec", 1), 1, 5) * 1000L
            );
        }
    }

    /**
     * Removal failures are swallowed and overlayView is cleared in every case, so showOverlay,
     * which refuses to run while overlayView is set, is not blocked by a window that failed to
     * detach.
     */
    public static void removeOverlay() {
        final var overlay = overlayView;
        if (overlay != null) {
            overlay.setOnWindowChanged(null);
            try {
                overlay.getContext().getSystemService(WindowManager.class).removeView(overlay);
            } catch (Throwable ignored) {
            }
        }
        overlayView = null;
    }

    /**
     * Every condition must hold: consent, a session, the "incoming_enabled" preference (false when
     * absent), overlay permission, the call-screening role and both phone permissions. The local
     * checks run before the RoleManager lookup.
     */
    public static boolean canHandleIncoming(Context appContext) {
        final NativeRuntimeManager sessionManager = NativeRuntimeManager.INSTANCE;
        if (!NativeRuntimeManager.isConsentGiven(appContext)
                || sessionManager.getSession(appContext) == null
                || !NativeRuntimeManager.getPreferences(appContext).getBoolean("incoming_enabled", false)
                || !Settings.canDrawOverlays(appContext)) {
            return false;
        }
        final RoleManager roleManager = appContext.getSystemService(RoleManager.class);
        return roleManager != null
                && roleManager.isRoleHeld("android.app.role.CALL_SCREENING")
                && appContext.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
                && appContext.checkSelfPermission("android.permission.ANSWER_PHONE_CALLS") == PackageManager.PERMISSION_GRANTED;
    }

    // Trimmed string value; a missing value or the literal "null" becomes "".
    public static final String readString(JSONObject object, String key) {
        final String value = StringsKt.trim((CharSequence) object.optString(key)).toString();
        return value.equals("null") ? "" : value;
    }

    /**
     * Does nothing before a listener is registered. A failing state read is logged, not thrown, so
     * callers never see it.
     */
    public static void refreshCallState(Context appContext) {
        final var manager = telephonyManager;
        if (manager == null) return;
        try {
            onCallStateChanged(appContext, manager.getCallState());
        } catch (Exception exception) {
            Log.w("LzlIncoming", "stage=call_state_refresh_failed type=" + exception.getClass().getSimpleName());
        }
    }

    /**
     * Returns true when a listener is registered. When handling is not allowed, it tears
     * everything down instead.
     */
    public static boolean registerCallStateListener(Context context) {
        final var sessionManager = NativeRuntimeManager.INSTANCE;
        final var appContext = context.getApplicationContext();
        if (!canHandleIncoming(appContext)) {
            unregisterCallStateListener(appContext);
            return false;
        }
        final var pending = pendingCall;
        final var retry = retryCall;
        // Calls recorded for another session are discarded together with their overlay.
        if ((pending != null && !pending.session.equals(sessionManager.getSession(appContext)))
                || (retry != null && !retry.session.equals(sessionManager.getSession(appContext)))) {
            removeOverlay();
            pendingCall = handledCall = retryCall = null;
        }
        // Already registered: only the state is re-read, so repeated calls never add a second
        // listener.
        if (telephonyManager != null) {
            refreshCallState(appContext);
            return true;
        }
        // If the service is unavailable, the null manager throws inside the try, and the catch
        // leaves the method returning false.
        final var manager = appContext.getSystemService(TelephonyManager.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                final var callback = new CallStateCallback(appContext);
                manager.registerTelephonyCallback(appContext.getMainExecutor(), callback);
                callStateCallback = callback;
            } else {
                final var listener = new LegacyCallStateListener(appContext);
                manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                legacyCallStateListener = listener;
            }
            // The manager is stored only after registration succeeds, so a failed registration
            // leaves it null and the method returns false. While handling is on, the keep-alive
            // service keeps the process running.
            telephonyManager = manager;
            appContext.startForegroundService(new Intent(appContext, KeepAliveService.class));
            refreshCallState(appContext);
        } catch (Exception exception) {
            telephonyManager = null;
        }
        return telephonyManager != null;
    }

    /**
     * Shows a notify-user call that is still ringing and not yet shown. A call older than 10
     * seconds is dropped instead, for example one created 12 000 ms ago.
     */
    public static void retryPendingCall(Context context) {
        final var pending = pendingCall;
        if (pending == null || !ringing || pending.shown || !pending.clientAction.equals("notify_user")) return;
        if (System.currentTimeMillis() - pending.createdAt > 10_000L) {
            pendingCall = null;
            return;
        }
        showOverlay(context, pending, false);
    }

    /**
     * Only one overlay exists at a time. On Android 11+ the view is placed in a default-display
     * context wrapped by OverlayContexts, and any failure there falls back to the given context.
     */
    public static void showOverlay(
            Context context,
            PendingDecision call,
            boolean fromRetry
    ) {
        final var action = call.clientAction;
        final var sceneName = call.scene;
        if (!action.equals("notify_user")
                || overlayView != null
                || !canHandleIncoming(context)
                || !Objects.equals(NativeRuntimeManager.INSTANCE.getSession(context), call.session)) {
            return;
        }
        Context displayContext;
        try {
            displayContext = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? OverlayContexts.create(context.createDisplayContext(
                            context.getSystemService(WindowManager.class).getDefaultDisplay()))
                    : context;
        } catch (Throwable exception) {
            displayContext = context;
        }
        final var overlay = new CallOverlay(
                displayContext,
                sceneName,
                call.number,
                Objects.equals(call.routeDecision, "user_answer_directly"),
                fromRetry,
                new PendingDecisionUpdater(context, call, fromRetry),
                new NotifyUserAction(context, call, fromRetry)
        );
        final var windowManager = displayContext.getSystemService(WindowManager.class);
        overlay.setOnWindowChanged(new LocalApiRequest(overlay, windowManager, displayContext, 0));
        try {
            windowManager.addView(overlay, NativeRuntimeManager.createLayoutParams(displayContext));
            overlayView = overlay;
            // "identified" is true when the scene name is not blank.
            Log.i("LzlIncoming", "stage=overlay_shown feedback=" + fromRetry + " identified=" + !StringsKt.isBlank(sceneName));
            // A first showing marks the call shown, which stops retryPendingCall from showing it
            // again and lets onCallStateChanged promote it to retryCall. A feedback overlay
            // instead schedules a PendingDecisionClearer 60 seconds later.
            if (!fromRetry) {
                call.shown = true;
                backgroundExecutor.execute(new CallDecisionTask(call, context, 2));
            } else {
                mainHandler.postDelayed(new PendingDecisionClearer(call, context, 1), 60_000L);
            }
        } catch (Exception exception) {
            // A failed addView leaves no overlay recorded, so a later state change can try again.
            overlayView = null;
            Log.w("LzlIncoming", "stage=overlay_failed type=" + exception.getClass().getSimpleName());
        }
    }

    /**
     * Example: RINGING then IDLE with a shown "user_answer_directly" call sets retryCall, clears
     * pendingCall and shows the feedback overlay at once. RINGING then OFFHOOK only sets
     * retryCall, and the overlay appears at the next IDLE.
     */
    public static void onCallStateChanged(Context context, int state) {
        if (!canHandleIncoming(context)) {
            unregisterCallStateListener(context);
            return;
        }
        final var wasRinging = ringing;
        // Updated before retryPendingCall, which refuses to run unless ringing is set.
        ringing = state == TelephonyManager.CALL_STATE_RINGING;
        if (ringing) {
            // A new ringing call discards the feedback overlay left from the previous call.
            if (retryCall != null) {
                removeOverlay();
                retryCall = null;
            }
            retryPendingCall(context);
            return;
        }
        removeOverlay();
        final var pending = pendingCall;
        if (pending != null
                && Objects.equals(pending.routeDecision, "user_answer_directly")
                && pending.shown
                && (wasRinging || state == TelephonyManager.CALL_STATE_OFFHOOK)) {
            retryCall = pending;
        }
        if (wasRinging || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            pendingCall = null;
        } else if (pendingCall != null && System.currentTimeMillis() - pendingCall.createdAt > 10_000L) {
            pendingCall = null;
        }
        if (state == TelephonyManager.CALL_STATE_IDLE && retryCall != null) {
            showOverlay(context, retryCall, true);
        }
    }

    /**
     * State is cleared before unregistering. The null checks let this run when nothing is
     * registered, and unregister failures are ignored.
     */
    public static void unregisterCallStateListener(Context context) {
        removeOverlay();
        pendingCall = retryCall = handledCall = null;
        ringing = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                final var callback = callStateCallback;
                if (callback != null && telephonyManager != null) {
                    telephonyManager.unregisterTelephonyCallback(callback);
                }
            } else {
                final var listener = legacyCallStateListener;
                if (listener != null && telephonyManager != null) {
                    telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                }
            }
        } catch (Throwable exception) {
        }
        telephonyManager = null;
        callStateCallback = null;
        legacyCallStateListener = null;
        context.stopService(new Intent(context, KeepAliveService.class));
    }
}
