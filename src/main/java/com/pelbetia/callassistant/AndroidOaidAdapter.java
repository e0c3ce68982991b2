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

/**
 * Requests the device OAID and delivers at most one result to the callback, on the main thread,
 * with a 3 second timeout.
 */
public final class AndroidOaidAdapter {
    private final Activity activity;
    private boolean disposed;
    private final Handler main;

    public AndroidOaidAdapter(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.main = new Handler(Looper.getMainLooper());
    }

    // Entry points for the tasks posted to the main handler.
    public static void onTimeout(AtomicBoolean atomicBoolean, AndroidOaidAdapter androidOaidAdapter, Function1 callback) {
        getOaidLambda(atomicBoolean, androidOaidAdapter, callback);
    }

    public static void onResult(AndroidOaidAdapter androidOaidAdapter, Function1 callback, String str) {
        getOaidFinishLambda(androidOaidAdapter, callback, str);
    }

    public static final void getOaidFinish(
            AtomicBoolean atomicBoolean, AndroidOaidAdapter androidOaidAdapter, Function1 callback, String str) {
        // Only the first of timeout, result or failure gets through; later arrivals are dropped.
        if (atomicBoolean.compareAndSet(false, true)) {
            androidOaidAdapter.main.post(new PendingCallback(androidOaidAdapter, callback, str, 5));
        }
    }

    private static final void getOaidFinishLambda(AndroidOaidAdapter androidOaidAdapter, Function1 callback, String str) {
        // After dispose the callback is never invoked, even for a result already queued.
        if (!androidOaidAdapter.disposed) {
            String result = null;
            if (str != null) {
                String trimmed = StringsKt.trim((CharSequence) str).toString();
                if (trimmed != null && trimmed.length() > 0) {
                    // Blank values and ids made only of '0' and '-' are reported as null, so
                    // "0000-0000" gives null.
                    Pattern compile = Pattern.compile("[0-]+");
                    Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                    if (!compile.matcher(trimmed).matches()) {
                        result = trimmed;
                    }
                }
            }
            callback.invoke(result);
        }
    }

    private static final void getOaidLambda(AtomicBoolean atomicBoolean, AndroidOaidAdapter androidOaidAdapter, Function1 callback) {
        getOaidFinish(atomicBoolean, androidOaidAdapter, callback, null);
    }

    public void dispose() {
        this.disposed = true;
        // Drops the pending timeout and any queued results.
        this.main.removeCallbacksAndMessages(null);
    }

    public void getOaid(Function1 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        if (this.disposed) {
            callback.invoke(null);
            return;
        }
        Context context = this.activity;
        Intrinsics.checkNotNullParameter(context, "context");
        // Without consent no request is made and the callback gets null at once.
        if (!context.getSharedPreferences("lzl_native_runtime", 0).getBoolean("consent", false)) {
            callback.invoke(null);
            return;
        }
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        // The timeout is posted before the request so an answer that never arrives still ends in a
        // null result.
        this.main.postDelayed(new PendingCallback(atomicBoolean, this, callback, 4), 3000L);
        try {
            DeviceID.getOAID(this.activity.getApplicationContext(), new OaidResult(atomicBoolean, this, callback));
        } catch (Exception unused) {
            // A request that throws synchronously is reported as null through the same once-only
            // path.
            getOaidFinish(atomicBoolean, this, callback, null);
        }
    }
}
