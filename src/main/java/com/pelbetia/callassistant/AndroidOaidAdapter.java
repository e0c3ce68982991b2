/*
 * Fetches a device identifier asynchronously and hands a cleaned value, or null, to a callback
 * through the main-thread handler. getOaid arms a 3-second timeout and starts the library lookup.
 * The result, the timeout and a thrown exception all go through getOaidFinish, where the shared
 * AtomicBoolean lets only the first of them post a delivery. dispose marks the adapter and drops
 * every pending main-thread task.
 */
package com.pelbetia.callassistant;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import app.ruling.channel.PendingCallback;
import com.github.gzuliyujiang.oaid.DeviceID;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AndroidOaidAdapter {
    private final Activity activity;
    /**
     * Once set by dispose, deliverResult skips the callback and getOaid answers null straight
     * away.
     */
    private boolean disposed;
    private final Handler main;

    public AndroidOaidAdapter(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.main = new Handler(Looper.getMainLooper());
    }

    // Entry points for the tasks posted to the main handler.
    public static void onTimeout(AtomicBoolean finished, AndroidOaidAdapter adapter, Function1 callback) {
        deliverTimeout(finished, adapter, callback);
    }

    public static void onResult(AndroidOaidAdapter adapter, Function1 callback, String oaid) {
        deliverResult(adapter, callback, oaid);
    }

    /**
     * compareAndSet lets only the first caller through for each request, so a result that arrives
     * after the timeout is dropped, and a timeout that fires after a result is dropped too.
     */
    public static final void getOaidFinish(
            AtomicBoolean finished, AndroidOaidAdapter adapter, Function1 callback, String oaid) {
        if (finished.compareAndSet(false, true)) {
            adapter.main.post(new PendingCallback(adapter, callback, oaid, 5));
        }
    }

    private static final void deliverResult(AndroidOaidAdapter adapter, Function1 callback, String oaid) {
        // After dispose the callback is not invoked at all, not even with null.
        if (!adapter.disposed) {
            String result = null;
            if (oaid != null) {
                String trimmed = StringsKt.trim((CharSequence) oaid).toString();
                if (trimmed != null && trimmed.length() > 0) {
                    // Blank values and values made only of zeros and hyphens count as no
                    // identifier. For example, "  ab12  " is delivered as "ab12", while
                    // "0000-0000" is delivered as null.
                    Pattern zeros = Pattern.compile("[0-]+");
                    Intrinsics.checkNotNullExpressionValue(zeros, "compile(...)");
                    if (!zeros.matcher(trimmed).matches()) {
                        result = trimmed;
                    }
                }
            }
            callback.invoke(result);
        }
    }

    private static final void deliverTimeout(AtomicBoolean finished, AndroidOaidAdapter adapter, Function1 callback) {
        // A timeout is reported as a null result and passes through the same first-wins gate.
        getOaidFinish(finished, adapter, callback, null);
    }

    public void dispose() {
        this.disposed = true;
        // Passing null removes every callback and message, which also cancels pending timeouts and
        // any delivery that has not yet run.
        this.main.removeCallbacksAndMessages(null);
    }

    public void getOaid(Function1 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // When the adapter is disposed or consent is missing, the answer is null, given
        // synchronously, with no lookup or timeout started.
        if (this.disposed) {
            callback.invoke(null);
            return;
        }
        Context context = this.activity;
        Intrinsics.checkNotNullParameter(context, "context");
        if (!context.getSharedPreferences("lzl_native_runtime", Context.MODE_PRIVATE).getBoolean("consent", false)) {
            callback.invoke(null);
            return;
        }
        // One flag per request, shared by the timeout task, the library result and the exception
        // path.
        AtomicBoolean finished = new AtomicBoolean(false);
        this.main.postDelayed(new PendingCallback(finished, this, callback, 4), 3000L);
        try {
            DeviceID.getOAID(this.activity.getApplicationContext(), new OaidResult(finished, this, callback));
        } catch (Exception unused) {
            // A synchronous failure is reported like a timeout, as null; the timeout that is
            // already armed then loses the gate and posts nothing.
            getOaidFinish(finished, this, callback, null);
        }
    }
}
