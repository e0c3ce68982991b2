package com.pelbetia.callassistant;

import android.content.Context;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Acts on a "notify_user" decision for an incoming call. notifyNow selects the retry path (task
 * kind 4, requires a decision id) over the ringing path (task kind 3, requires the call to still
 * be ringing).
 */
public final class NotifyUserAction implements Function0 {
    public final boolean notifyNow;
    public final Context context;
    public final PendingDecision pending;

    public NotifyUserAction(Context context, PendingDecision pendingDecision, boolean notifyNow) {
        this.notifyNow = notifyNow;
        this.context = context;
        this.pending = pendingDecision;
    }

    @Override // functions.BooleanSupplier
    public final Object invoke() {
        boolean notifyNow = this.notifyNow;
        Context context = this.context;
        PendingDecision pendingDecision = this.pending;
        if (notifyNow) {
            NativeRuntimeManager nativeSessionManager = NativeRuntimeManager.INSTANCE;
            // Proceeds only if no call has been claimed yet and this decision is still the current
            // retry, so a stale or repeated invocation does nothing.
            if (pendingDecision.clientAction.equals("notify_user") && IncomingCallState.handledCall == null && IncomingCallState.retryCall == pendingDecision) {
                if (!IncomingCallState.canHandleIncoming(context)) {
                    return Unit.INSTANCE;
                }
                // The decision must belong to the session that is active now. A decision made
                // under a previous login is dropped.
                if (!Intrinsics.areEqual(nativeSessionManager.getSession(context), pendingDecision.session)) {
                    return Unit.INSTANCE;
                }
                // A retry cannot change the answering preference without a decision id, so the
                // user is told and nothing is claimed.
                if (pendingDecision.decisionId == null || pendingDecision.decisionId.isEmpty()) {
                    NativeRuntimeManager.showToast(1, "本次来电缺少识别信息，暂时无法修改后续接听偏好", context);
                    return Unit.INSTANCE;
                }
                // Claiming the call before the background task is queued makes any later
                // invocation fail the handledCall == null check.
                IncomingCallState.handledCall = pendingDecision;
                CallOverlay callOverlay = IncomingCallState.overlayView;
                if (callOverlay == null) {
                    callOverlay = null;
                }
                if (callOverlay != null) {
                    callOverlay.setBusy(true);
                }
                IncomingCallState.backgroundExecutor.execute(new CallDecisionTask(pendingDecision, context, 4));
                return Unit.INSTANCE;
            }
        } else {
            NativeRuntimeManager nativeSessionManager2 = NativeRuntimeManager.INSTANCE;
            // The ringing path also requires that this is still the pending call and that the
            // phone is still ringing. A call that has already ended is ignored.
            if (pendingDecision.clientAction.equals("notify_user") && IncomingCallState.handledCall == null && IncomingCallState.pendingCall == pendingDecision && IncomingCallState.ringing) {
                if (!IncomingCallState.canHandleIncoming(context)) {
                    return Unit.INSTANCE;
                }
                if (!Intrinsics.areEqual(nativeSessionManager2.getSession(context), pendingDecision.session)) {
                    return Unit.INSTANCE;
                }
                IncomingCallState.handledCall = pendingDecision;
                CallOverlay callOverlay2 = IncomingCallState.overlayView;
                if (callOverlay2 == null) {
                    callOverlay2 = null;
                }
                if (callOverlay2 != null) {
                    callOverlay2.setBusy(true);
                }
                IncomingCallState.backgroundExecutor.execute(new CallDecisionTask(pendingDecision, context, 3));
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }
}
