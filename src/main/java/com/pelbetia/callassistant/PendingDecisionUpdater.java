/*
 * Runs as a Kotlin Function0 and moves a decision between IncomingCallState's slots, then removes
 * the overlay and returns Unit. With allow true it empties retryCall. With allow false it empties
 * pendingCall and, if the decision was shown and routed to user_answer_directly, parks it in
 * retryCall.
 */
package com.pelbetia.callassistant;

import android.content.Context;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PendingDecisionUpdater implements Function0 {
    public final boolean allow;
    public final PendingDecision decision;

    public PendingDecisionUpdater(Context context, PendingDecision decision, boolean allow) {
        this.allow = allow;
        this.decision = decision;
    }

    @Override
    public final Object invoke() {
        if (allow) {
            // Unlike PendingDecisionClearer, this assignment does not check which decision the
            // slot holds.
            IncomingCallState.retryCall = null;
        } else {
            IncomingCallState.pendingCall = null;
            if (Intrinsics.areEqual(decision.routeDecision, "user_answer_directly") && decision.shown) {
                IncomingCallState.retryCall = decision;
            }
        }
        IncomingCallState.removeOverlay();
        return Unit.INSTANCE;
    }
}
