package app.io;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ruling.channel.PendingCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The UI's database channel: each call runs on a background thread and is answered on the main thread. */
public final class ChannelDispatcher implements MethodChannel.MethodCallHandler {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs every call, so calls finish one at a time in the order they arrived.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ChannelDispatcher(Context context) {
        // The application context is kept so this long-lived handler never holds an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Queued rather than run here, so the main thread returns at once and never waits on the
        // database.
        executor.execute(new PendingCallback(call, this, result, 9));
    }
}
