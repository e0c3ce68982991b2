/*
 * Removes the call overlay and empties one of IncomingCallState's decision slots, but only if that
 * slot still holds this exact decision. Kind 0 targets pendingCall and any other kind targets
 * retryCall.
 */
package com.pelbetia.callassistant;

import android.content.Context;

public final class PendingDecisionClearer implements Runnable {
    public final int kind;
    public final PendingDecision decision;

    public PendingDecisionClearer(PendingDecision decision, Context context, int kind) {
        this.kind = kind;
        this.decision = decision;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Compares by reference, so a newer decision stored since this task was scheduled
                // keeps its overlay and slot.
                if (IncomingCallState.pendingCall == this.decision) {
                    IncomingCallState.removeOverlay();
                    IncomingCallState.pendingCall = null;
                    return;
                }
                return;
            default:
                if (IncomingCallState.retryCall == this.decision) {
                    IncomingCallState.removeOverlay();
                    IncomingCallState.retryCall = null;
                    return;
                }
                return;
        }
    }
}
