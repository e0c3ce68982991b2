package com.pelbetia.callassistant;

import android.content.Context;
import android.os.Handler;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import checks.Preconditions;
import text.StringUtils;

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
        Object result;
        switch (this.kind) {
            case 0:
                IncomingCallCoordinator.checkAnswerResult(this.context, this.decision, 0);
                return;
            case 1:
                Context context = this.context;
                PendingDecision pendingDecision = this.decision;
                // The toast only shows while incoming calls can still be handled and the session
                // that created the decision is still the current one, so a logout or account
                // switch silences it.
                if (IncomingCallCoordinator.canHandleIncoming(context) && Preconditions.areEqual(NativeRuntimeManager.SESSION_MANAGER.getSession(context), pendingDecision.session)) {
                    NativeRuntimeManager.showToast(1, "助理尚未确认收到这通来电，请检查呼叫转移设置", context);
                    return;
                }
                return;
            case 2:
                PendingDecision pendingDecision2 = this.decision;
                Context context2 = this.context;
                Handler handler = IncomingCallCoordinator.mainHandler;
                try {
                    String action = pendingDecision2.clientAction;
                    NativeCredentials nativeCredentials = pendingDecision2.session;
                    // Only "notify_user" decisions are reported, and only for the session that
                    // created them; any other action is a silent no-op.
                    if (action.equals("notify_user") && IncomingCallCoordinator.canHandleIncoming(context2) && Preconditions.areEqual(NativeRuntimeManager.SESSION_MANAGER.getSession(context2), nativeCredentials)) {
                        JSONObject body = new JSONObject().put("caller_number", pendingDecision2.number);
                        String decisionId = pendingDecision2.decisionId;
                        // A blank decision id is left out of the body rather than sent as an empty
                        // field.
                        if (!StringUtils.isBlank(decisionId)) {
                            body.put("decision_id", decisionId);
                        }
                        NativeRuntimeManager.sendApiRequest(context2, nativeCredentials, "/api/me/incoming-answer-pending", body, 48);
                    }
                    // The outcome is captured but not used; any failure, network errors included,
                    // is swallowed here.
                    result = Result.constructor_impl(Unit.INSTANCE);
                } catch (Throwable th) {
                    result = Result.constructor_impl(ResultKt.createFailure(th));
                }
                return;
            case 3:
                PendingDecision pendingDecision3 = this.decision;
                Context context3 = this.context;
                Handler handler2 = IncomingCallCoordinator.mainHandler;
                try {
                    // Every precondition failing, including the decision no longer being the
                    // pending call or ringing having stopped, becomes a failure result instead of
                    // a request.
                    if (!pendingDecision3.clientAction.equals("notify_user") || IncomingCallCoordinator.pendingCall != pendingDecision3 || !IncomingCallCoordinator.ringing || !IncomingCallCoordinator.canHandleIncoming(context3) || !Preconditions.areEqual(NativeRuntimeManager.SESSION_MANAGER.getSession(context3), pendingDecision3.session)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    NativeCredentials nativeCredentials2 = pendingDecision3.session;
                    JSONObject body2 = new JSONObject().put("caller_number", pendingDecision3.number);
                    String decisionId2 = pendingDecision3.decisionId;
                    if (!StringUtils.isBlank(decisionId2)) {
                        body2.put("decision_id", decisionId2);
                    }
                    result = Result.constructor_impl(NativeRuntimeManager.sendApiRequest(context3, nativeCredentials2, "/api/me/incoming-allow-answer", body2, 48));
                } catch (Throwable th2) {
                    result = Result.constructor_impl(ResultKt.createFailure(th2));
                }
                Throwable error = Result.exceptionOrNull_impl(result);
                // The result, success or not, is always handed back to the main thread so UI state
                // is updated on the handler's thread.
                IncomingCallCoordinator.mainHandler.post(new CallAnswerTask(pendingDecision3, context3, error, 1));
                return;
            default:
                PendingDecision pendingDecision4 = this.decision;
                Context context4 = this.context;
                Handler handler3 = IncomingCallCoordinator.mainHandler;
                try {
                    // Same guards as the allow-answer path, but the decision must be the current
                    // retry call rather than the pending call.
                    if (!pendingDecision4.clientAction.equals("notify_user") || IncomingCallCoordinator.retryCall != pendingDecision4 || !IncomingCallCoordinator.canHandleIncoming(context4) || !Preconditions.areEqual(NativeRuntimeManager.SESSION_MANAGER.getSession(context4), pendingDecision4.session)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // A response without "ok" set to true counts as failure just like a thrown
                    // error.
                    if (!NativeRuntimeManager.sendApiRequest(context4, pendingDecision4.session, "/api/me/caller-route-preference", new JSONObject().put("decision_id", pendingDecision4.decisionId).put("route", "ai"), 32).optBoolean("ok")) {
                        throw new IllegalStateException("Check failed.");
                    }
                    result = Result.constructor_impl(Unit.INSTANCE);
                } catch (Throwable th3) {
                    result = Result.constructor_impl(ResultKt.createFailure(th3));
                }
                Throwable routeError = Result.exceptionOrNull_impl(result);
                // Kind 0 of the answer task receives the routing outcome; a null error means
                // success.
                IncomingCallCoordinator.mainHandler.post(new CallAnswerTask(pendingDecision4, context4, routeError, 0));
                return;
        }
    }
}
