/*
 * Runs one of five incoming-call follow-ups for a PendingDecision, chosen by kind. Kind 0 passes
 * the decision to IncomingCallState.checkAnswerResult as attempt 0. Kind 1 shows a long toast.
 * Kind 2 reports a pending answer to the server. Kind 3 and any higher kind each send a request,
 * then post a CallAnswerTask on IncomingCallState.mainHandler carrying the error, or null on
 * success. Kinds 1 to 3 and above first check that the decision's session is still the logged-in
 * one, so a decision from before a logout or account switch does nothing.
 */
package com.pelbetia.callassistant;

import android.content.Context;
import android.widget.Toast;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class CallDecisionTask implements Runnable {
    /**
     * Selects the branch in run: 0, 1, 2, 3, or any other value for the route-preference branch.
     */
    public final int kind;
    public final Context context;
    public final PendingDecision decision;

    public CallDecisionTask(Context context, PendingDecision decision, int kind) {
        this.kind = kind;
        this.context = context;
        this.decision = decision;
    }

    /**
     * Stores the same three fields as the first constructor, with the first two arguments in the
     * opposite order.
     */
    public CallDecisionTask(PendingDecision decision, Context context, int kind) {
        this.kind = kind;
        this.decision = decision;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                IncomingCallState.checkAnswerResult(this.context, this.decision, 0);
                return;
            case 1:
                // The toast appears only while incoming handling is allowed and the current
                // session equals decision.session; otherwise the task ends silently.
                if (IncomingCallState.canHandleIncoming(context) && Intrinsics.areEqual(NativeRuntimeManager.INSTANCE.getSession(context), decision.session)) {
                    NativeRuntimeManager.showToast(Toast.LENGTH_LONG, "助理尚未确认收到这通来电，请检查呼叫转移设置", context);
                    return;
                }
                return;
            case 2:
                try {
                    String action = decision.clientAction;
                    NativeCredentials nativeCredentials = decision.session;
                    // Only notify_user decisions are reported; any other clientAction, or a
                    // changed session, sends nothing.
                    if (action.equals("notify_user") && IncomingCallState.canHandleIncoming(context) && Intrinsics.areEqual(NativeRuntimeManager.INSTANCE.getSession(context), nativeCredentials)) {
                        JSONObject body = new JSONObject().put("caller_number", decision.number);
                        String decisionId = decision.decisionId;
                        // A blank decisionId is left out, so the body may carry only
                        // caller_number.
                        if (!StringsKt.isBlank(decisionId)) {
                            body.put("decision_id", decisionId);
                        }
                        NativeRuntimeManager.sendApiRequest(context, nativeCredentials, "/api/me/incoming-answer-pending", body, 48);
                    }
                    // Any failure, network errors included, is swallowed here.
                } catch (Throwable th) {
                }
                return;
            case 3:
                Throwable error;
                try {
                    // Each failed guard becomes an IllegalStateException so it takes the same path
                    // as a failed request: the catch stores it and it reaches CallAnswerTask. The
                    // decision must still be IncomingCallState.pendingCall, by identity, and the
                    // phone must still be ringing.
                    if (!decision.clientAction.equals("notify_user") || IncomingCallState.pendingCall != decision || !IncomingCallState.ringing || !IncomingCallState.canHandleIncoming(context) || !Intrinsics.areEqual(NativeRuntimeManager.INSTANCE.getSession(context), decision.session)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    NativeCredentials nativeCredentials = decision.session;
                    JSONObject body = new JSONObject().put("caller_number", decision.number);
                    String decisionId = decision.decisionId;
                    if (!StringsKt.isBlank(decisionId)) {
                        body.put("decision_id", decisionId);
                    }
                    NativeRuntimeManager.sendApiRequest(context, nativeCredentials, "/api/me/incoming-allow-answer", body, 48);
                    error = null;
                } catch (Throwable th) {
                    error = th;
                }
                // Posted on success and failure alike; CallAnswerTask gets kind 1 here and kind 0
                // in the route-preference branch.
                IncomingCallState.mainHandler.post(new CallAnswerTask(decision, context, error, 1));
                return;
            default:
                Throwable routeError;
                try {
                    // This branch needs the decision to be IncomingCallState.retryCall instead of
                    // pendingCall, and it does not check ringing.
                    if (!decision.clientAction.equals("notify_user") || IncomingCallState.retryCall != decision || !IncomingCallState.canHandleIncoming(context) || !Intrinsics.areEqual(NativeRuntimeManager.INSTANCE.getSession(context), decision.session)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // A reply whose ok field is missing or false counts as a failure, just like a
                    // thrown request. decision_id is sent here even when blank.
                    if (!NativeRuntimeManager.sendApiRequest(context, decision.session, "/api/me/caller-route-preference", new JSONObject().put("decision_id", decision.decisionId).put("route", "ai"), 32).optBoolean("ok")) {
                        throw new IllegalStateException("Check failed.");
                    }
                    routeError = null;
                } catch (Throwable th) {
                    routeError = th;
                }
                IncomingCallState.mainHandler.post(new CallAnswerTask(decision, context, routeError, 0));
                return;
        }
    }
}
