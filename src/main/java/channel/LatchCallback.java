/*
 * Acts as vivo's turn-off callback. It logs the reported state through the guard's holder, cast to
 * VivoTurnOffHelper, then counts the latch down so a caller waiting on it resumes.
 */
package channel;

import app.io.VivoTurnOffGuard;
import app.ruling.channel.VivoTurnOffHelper;

import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** vivo's answer to turning push off (kind 2): logs the state and releases the waiting caller. */
public final class LatchCallback implements Function1<Integer, Unit> {
    public final VivoTurnOffGuard handler;
    public final int kind;
    public final CountDownLatch latch;

    public LatchCallback(VivoTurnOffGuard handler, int kind, CountDownLatch latch) {
        this.handler = handler;
        this.kind = kind;
        this.latch = latch;
    }

    @Override
    public Unit invoke(Integer state) {
        ((VivoTurnOffHelper) handler.holder).log("Vivo Push turnOffPush state=" + state);
        // Counting down after the log means the log line is written before the waiter wakes.
        latch.countDown();
        return Unit.INSTANCE;
    }
}
