package com.pelbetia.callassistant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The UI's device channel: its context, threads, the calendar call awaiting an answer, and whether it was detached. */
public final class DeviceBridge {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because the main thread writes it while background tasks and posted replies read
     * it.
     */
    public volatile boolean detached;
    public MethodChannel.Result calendarResult;

    public DeviceBridge(Context context) {
        // The application context is kept so the bridge never holds an activity.
        this.context = context.getApplicationContext();
    }
}
