package com.pelbetia.callassistant;

import android.content.Context;

import kotlin.Unit;

import functions.BooleanSupplier;
import checks.Preconditions;

/**
 * Closes the call overlay and updates coordinator state for a user choice.
 */
public final class PendingDecisionUpdater implements BooleanSupplier {
    public final boolean allow;
    public final PendingDecision decision;

    public PendingDecisionUpdater(Context context, PendingDecision pendingDecision, boolean allow) {
        this.allow = allow;
        this.decision = pendingDecision;
    }

    @Override // functions.BooleanSupplier
    public final Object get() {
        boolean allow = this.allow;
        PendingDecision pendingDecision = this.decision;
        if (allow) {
            // Allowing clears only the retry call; the pending call is left as is.
            IncomingCallCoordinator.retryCall = null;
        } else {
            IncomingCallCoordinator.pendingCall = null;
            // A declined call that asked the user to answer directly and was already shown becomes
            // the retry candidate.
            if (Preconditions.areEqual(pendingDecision.clientAction, "user_answer_directly") && pendingDecision.shown) {
                IncomingCallCoordinator.retryCall = pendingDecision;
            }
        }
        IncomingCallCoordinator.removeOverlay();
        return Unit.INSTANCE;
    }
}
