package app.ruling.channel;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

/** Kind 6 logs vivo push messages; kind 7 waits up to 3 seconds on a latch and says whether it opened. */
public final class VivoTurnOffHelper implements Function1<CountDownLatch, Boolean> {
    public final int kind;

    public VivoTurnOffHelper(int kind) {
        this.kind = kind;
    }

    public void log(String message) {
        Log.w("VendorPush", message);
    }

    @Override
    public Boolean invoke(CountDownLatch latch) {
        try {
            // True once the latch opens; false after 3 seconds without a countDown.
            return latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // invoke cannot declare InterruptedException, so it is rethrown unchecked.
            throw VivoTurnOffHelper.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable passes through without being declared.
        throw (T) thrown;
    }
}
