/*
 * Applies the result of an assistant request for an incoming call, using the static state shared
 * in IncomingCallState. kind 0 finishes the retry flow tracked in retryCall. Any other kind
 * finishes the first request tracked in pendingCall, which may end a ringing call, show a retry
 * overlay and queue a CallDecisionTask. Each path first releases handledCall if it points at this
 * request. It then acts only while the request is still the current one and the session still
 * matches, so a late result for a replaced call changes nothing further.
 */
package com.pelbetia.callassistant;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;


public final class CallAnswerTask implements Runnable {
    /**
     * Null when the request succeeded; when set, each kind takes its failure branch.
     */
    public final Throwable failure;
    public final PendingDecision request;
    public final Context context;
    /**
     * 0 selects the retry path; every other value selects the pending-call path.
     */
    public final int kind;

    public CallAnswerTask(final PendingDecision request, final Context context, final Throwable failure, final int kind) {
        this.kind = kind;
        this.request = request;
        this.context = context;
        this.failure = failure;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                if (IncomingCallState.handledCall == request) {
                    IncomingCallState.handledCall = null;
                }
                // The identity check against retryCall and the session comparison stop a stale
                // result from touching an overlay that now belongs to another call or account.
                if (IncomingCallState.retryCall == request && IncomingCallState.canHandleIncoming(context)
                        && kotlin.jvm.internal.Intrinsics.areEqual(NativeRuntimeManager.INSTANCE.getSession(context), request.session)) {
                    CallOverlay overlay = IncomingCallState.overlayView;
                    if (overlay != null) {
                        overlay.setBusy(false);
                    }
                    // On failure the empty message is shown and retryCall stays set, so the
                    // overlay remains for another attempt.
                    NativeRuntimeManager.showToast(Toast.LENGTH_LONG, failure == null ? "\u5df2\u8bbe\u7f6e\u540e\u7eed\u6765\u7535\u7531\u52a9\u7406\u63a5\u542c"
                            : "", context);
                    if (failure == null) {
                        IncomingCallState.removeOverlay();
                        IncomingCallState.retryCall = null;
                    }
                }
                break;
            }
            default: {
                if (IncomingCallState.handledCall == request) {
                    IncomingCallState.handledCall = null;
                }
                // Besides matching pendingCall, the shared state must still mark the call as
                // ringing.
                if (IncomingCallState.pendingCall == request && IncomingCallState.ringing && IncomingCallState.canHandleIncoming(context)
                        && kotlin.jvm.internal.Intrinsics.areEqual(NativeRuntimeManager.INSTANCE.getSession(context), request.session)) {
                    if (failure != null) {
                        CallOverlay overlay = IncomingCallState.overlayView;
                        if (overlay != null) {
                            overlay.setBusy(false);
                        }
                        Log.w("LzlIncoming",
                                "stage=assistant_request_failed type=".concat(failure.getClass().getSimpleName()));
                        NativeRuntimeManager.showToast(Toast.LENGTH_LONG, "", context);
                    } else {
                        // Only a still ringing call is ended so that it gets forwarded to the assistant.
                        boolean ringing;
                        try {
                            ringing = context.getSystemService(TelephonyManager.class).getCallState() == TelephonyManager.CALL_STATE_RINGING;
                        } catch (Throwable error) {
                            ringing = false;
                        }
                        // A call that is not ringing, or whose state could not be read, only has
                        // its overlay and pending entry dropped.
                        if (!ringing) {
                            IncomingCallState.removeOverlay();
                            IncomingCallState.pendingCall = null;
                        } else {
                            boolean ended;
                            try {
                                ended = context.getSystemService(TelecomManager.class).endCall();
                            } catch (Throwable error) {
                                ended = false;
                            }
                            // If ending the call failed or threw, a toast asks the user to act on
                            // the system call screen; the cleanup below still runs.
                            if (!ended) {
                                NativeRuntimeManager.showToast(Toast.LENGTH_LONG, "\u5df2\u901a\u77e5\u52a9\u7406\uff0c\u8bf7\u5728\u7cfb\u7edf\u6765\u7535\u754c\u9762\u62d2\u63a5\u4ee5\u89e6\u53d1\u547c\u8f6c",
                                        context);
                            }
                            // The overlay and pendingCall are cleared before the retry overlay is
                            // shown, so the new overlay replaces the old one rather than being
                            // removed with it.
                            IncomingCallState.removeOverlay();
                            IncomingCallState.pendingCall = null;
                            if (kotlin.jvm.internal.Intrinsics.areEqual(request.routeDecision, "user_answer_directly")) {
                                IncomingCallState.retryCall = request;
                                IncomingCallState.showOverlay(context, request, true);
                            }
                            if (!kotlin.text.StringsKt.isBlank(request.decisionId)) {
                                IncomingCallState.backgroundExecutor.execute(new CallDecisionTask(context, request, 0));
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
