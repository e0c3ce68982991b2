package com.pelbetia.callassistant;

import android.content.Context;
import android.os.Handler;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Runnable whose behaviour is chosen by kind: 0 checks the answer result, 1 warns about
 * forwarding, 2 reports a pending answer, 3 asks to allow answering, any other value sets the
 * caller route to the assistant.
 */
public final class CallDecisionTask implements Runnable {
    public final int kind;
    public final Context context;
    public final PendingDecision decision;

    public CallDecisionTask(Context context, PendingDecision decision, int i) {
        this.kind = i;
        this.context = context;
        this.decision = decision;
    }

    public CallDecisionTask(PendingDecision pendingDecision, Context context, int i) {
        this.kind = i;
        this.decision = pendingDecision;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                IncomingCallState.checkAnswerResult(this.context, this.decision, 0);
                return;
            case 1:
                Context context = this.context;
                PendingDecision pendingDecision = this.decision;
                // The toast only shows while incoming calls can still be handled and the session
                // that created the decision is still the current one, so a logout or account
                // switch silences it.
                if (IncomingCallState.canHandleIncoming(context) && Intrinsics.areEqual(NativeRuntimeManager.INSTANCE.getSession(context), pendingDecision.session)) {
                    NativeRuntimeManager.showToast(1, "助理尚未确认收到这通来电，请检查呼叫转移设置", context);
                    return;
                }
                return;
            case 2:
                PendingDecision pendingDecision2 = this.decision;
                Context context2 = this.context;
                Handler handler = IncomingCallState.mainHandler;
                try {
                    String action = pendingDecision2.clientAction;
                    NativeCredentials nativeCredentials = pendingDecision2.session;
                    // Only "notify_user" decisions are reported, and only for the session that
                    // created them; any other action is a silent no-op.
                    if (action.equals("notify_user") && IncomingCallState.canHandleIncoming(context2) && Intrinsics.areEqual(NativeRuntimeManager.INSTANCE.getSession(context2), nativeCredentials)) {
                        JSONObject body = new JSONObject().put("caller_number", pendingDecision2.number);
                        String decisionId = pendingDecision2.decisionId;
                        // A blank decision id is left out of the body rather than sent as an empty
                        // field.
                        if (!StringsKt.isBlank(decisionId)) {
                            body.put("decision_id", decisionId);
                        }
                        NativeRuntimeManager.sendApiRequest(context2, nativeCredentials, "/api/me/incoming-answer-pending", body, 48);
                    }
                    // Any failure, network errors included, is swallowed here.
                } catch (Throwable th) {
                }
                return;
            case 3:
                PendingDecision pendingDecision3 = this.decision;
                Context context3 = this.context;
                Handler handler2 = IncomingCallState.mainHandler;
                Throwable error;
                try {
                    // Every precondition failing, including the decision no longer being the
                    // pending call or ringing having stopped, becomes a failure result instead of
                    // a request.
                    if (!pendingDecision3.clientAction.equals("notify_user") || IncomingCallState.pendingCall != pendingDecision3 || !IncomingCallState.ringing || !IncomingCallState.canHandleIncoming(context3) || !Intrinsics.areEqual(NativeRuntimeManager.INSTANCE.getSession(context3), pendingDecision3.session)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    NativeCredentials nativeCredentials2 = pendingDecision3.session;
                    JSONObject body2 = new JSONObject().put("caller_number", pendingDecision3.number);
                    String decisionId2 = pendingDecision3.decisionId;
                    if (!StringsKt.isBlank(decisionId2)) {
                        body2.put("decision_id", decisionId2);
                    }
                    NativeRuntimeManager.sendApiRequest(context3, nativeCredentials2, "/api/me/incoming-allow-answer", body2, 48);
                    error = null;
                } catch (Throwable th2) {
                    error = th2;
                }
                // The result, success or not, is always handed back to the main thread so UI state
                // is updated on the handler's thread.
                IncomingCallState.mainHandler.post(new CallAnswerTask(pendingDecision3, context3, error, 1));
                return;
            default:
                PendingDecision pendingDecision4 = this.decision;
                Context context4 = this.context;
                Handler handler3 = IncomingCallState.mainHandler;
                Throwable routeError;
                try {
                    // Same guards as the allow-answer path, but the decision must be the current
                    // retry call rather than the pending call.
                    if (!pendingDecision4.clientAction.equals("notify_user") || IncomingCallState.retryCall != pendingDecision4 || !IncomingCallState.canHandleIncoming(context4) || !Intrinsics.areEqual(NativeRuntimeManager.INSTANCE.getSession(context4), pendingDecision4.session)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // A response without "ok" set to true counts as failure just like a thrown
                    // error.
                    if (!NativeRuntimeManager.sendApiRequest(context4, pendingDecision4.session, "/api/me/caller-route-preference", new JSONObject().put("decision_id", pendingDecision4.decisionId).put("route", "ai"), 32).optBoolean("ok")) {
                        throw new IllegalStateException("Check failed.");
                    }
                    routeError = null;
                } catch (Throwable th3) {
                    routeError = th3;
                }
                // Kind 0 of the answer task receives the routing outcome; a null error means
                // success.
                IncomingCallState.mainHandler.post(new CallAnswerTask(pendingDecision4, context4, routeError, 0));
                return;
        }
    }
}
