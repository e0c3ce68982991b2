/*
 * Retries the answer-result check in two stages. Kind 0 only resubmits the same context, decision
 * and attempt as kind 1 to IncomingCallState.backgroundExecutor. Kind 1 then calls
 * checkAnswerResult with the next attempt number, so the check itself runs on that executor.
 */
package com.pelbetia.callassistant;

import android.content.Context;

public final class RetryTask implements Runnable {
    public final int kind;
    public final Context context;
    public final PendingDecision decision;
    public final int attempt;

    public RetryTask(Context context, PendingDecision decision, int attempt, int kind) {
        this.kind = kind;
        this.context = context;
        this.decision = decision;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                IncomingCallState.backgroundExecutor.execute(new RetryTask(this.context, this.decision, this.attempt, 1));
                return;
            default:
                // For example, a task built with attempt 2 runs the check as attempt 3.
                IncomingCallState.checkAnswerResult(this.context, this.decision, this.attempt + 1);
                return;
        }
    }
}
