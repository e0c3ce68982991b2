package com.pelbetia.callassistant;

import android.content.Context;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Closes the call overlay and updates coordinator state for a user choice.
 */
public final class PendingDecisionUpdater implements Function0 {
    public final boolean allow;
    public final PendingDecision decision;

    public PendingDecisionUpdater(Context context, PendingDecision pendingDecision, boolean allow) {
        this.allow = allow;
        this.decision = pendingDecision;
    }

    @Override // functions.BooleanSupplier
    public final Object invoke() {
        boolean allow = this.allow;
        PendingDecision pendingDecision = this.decision;
        if (allow) {
            // Allowing clears only the retry call; the pending call is left as is.
            IncomingCallState.retryCall = null;
        } else {
            IncomingCallState.pendingCall = null;
            // A declined call that asked the user to answer directly and was already shown becomes
            // the retry candidate.
            if (Intrinsics.areEqual(pendingDecision.routeDecision, "user_answer_directly") && pendingDecision.shown) {
                IncomingCallState.retryCall = pendingDecision;
            }
        }
        IncomingCallState.removeOverlay();
        return Unit.INSTANCE;
    }
}
