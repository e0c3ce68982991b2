package com.pelbetia.callassistant;

import android.content.Context;

/**
 * Kind 0 moves the retry onto the background executor; any other kind performs the check with the
 * attempt count raised by one.
 */
public final class RetryTask implements Runnable {
    public final int kind;
    public final Context context;
    public final PendingDecision decision;
    public final int attempt;

    public RetryTask(Context context, PendingDecision pendingDecision, int i, int i2) {
        this.kind = i2;
        this.context = context;
        this.decision = pendingDecision;
        this.attempt = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Re-posted with kind 1 so the check itself runs off the calling thread.
                IncomingCallState.backgroundExecutor.execute(new RetryTask(this.context, this.decision, this.attempt, 1));
                return;
            default:
                int i = this.attempt + 1;
                IncomingCallState.checkAnswerResult(this.context, this.decision, i);
                return;
        }
    }
}
