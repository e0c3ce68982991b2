/*
 * Runs a notify_user decision for an incoming call in one of two modes set by notifyNow. It checks
 * the shared IncomingCallState, claims the call, marks the overlay busy and hands a
 * CallDecisionTask to the background executor. With notifyNow true, the decision must be the
 * current retryCall and must have a decision id. With notifyNow false, it must be the current
 * pendingCall while the phone is ringing. In both modes nothing happens unless no call is already
 * handled, incoming calls can be handled and the current session equals the decision's.
 */
package com.pelbetia.callassistant;

import android.content.Context;
import android.widget.Toast;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class NotifyUserAction implements Function0 {
    public final boolean notifyNow;
    public final Context context;
    public final PendingDecision pending;

    public NotifyUserAction(Context context, PendingDecision pending, boolean notifyNow) {
        this.notifyNow = notifyNow;
        this.context = context;
        this.pending = pending;
    }

    @Override
    public final Object invoke() {
        if (notifyNow) {
            NativeRuntimeManager runtime = NativeRuntimeManager.INSTANCE;
            // The decision is compared with retryCall by reference, so an equal but separate
            // PendingDecision does not qualify.
            if (pending.clientAction.equals("notify_user") && IncomingCallState.handledCall == null && IncomingCallState.retryCall == pending) {
                if (!IncomingCallState.canHandleIncoming(context)) {
                    return Unit.INSTANCE;
                }
                if (!Intrinsics.areEqual(runtime.getSession(context), pending.session)) {
                    return Unit.INSTANCE;
                }
                // Without a decision id, a long toast tells the user that preferences cannot be
                // changed for this call, and the call is not claimed.
                if (pending.decisionId == null || pending.decisionId.isEmpty()) {
                    NativeRuntimeManager.showToast(Toast.LENGTH_LONG, "本次来电缺少识别信息，暂时无法修改后续接听偏好", context);
                    return Unit.INSTANCE;
                }
                // Claiming the call before queuing the task means a second invoke sees handledCall
                // set and does nothing.
                IncomingCallState.handledCall = pending;
                CallOverlay callOverlay = IncomingCallState.overlayView;
                if (callOverlay != null) {
                    callOverlay.setBusy(true);
                }
                IncomingCallState.backgroundExecutor.execute(new CallDecisionTask(pending, context, 4));
                return Unit.INSTANCE;
            }
        } else {
            NativeRuntimeManager runtime = NativeRuntimeManager.INSTANCE;
            // Same as the other mode, but the decision is matched against pendingCall by
            // reference, and only while ringing.
            if (pending.clientAction.equals("notify_user") && IncomingCallState.handledCall == null && IncomingCallState.pendingCall == pending && IncomingCallState.ringing) {
                if (!IncomingCallState.canHandleIncoming(context)) {
                    return Unit.INSTANCE;
                }
                if (!Intrinsics.areEqual(runtime.getSession(context), pending.session)) {
                    return Unit.INSTANCE;
                }
                IncomingCallState.handledCall = pending;
                CallOverlay callOverlay = IncomingCallState.overlayView;
                if (callOverlay != null) {
                    callOverlay.setBusy(true);
                }
                IncomingCallState.backgroundExecutor.execute(new CallDecisionTask(pending, context, 3));
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }
}
