package com.pelbetia.callassistant;

import android.app.Activity;

/** What the incoming-call switch works on: the host activity and its incoming-call adapter. */
public final class CallScreeningBridge {
    /**
     * The activity is held strongly, so this bridge must not outlive it.
     */
    public final Activity activity;
    public final AndroidIncomingAdapter incomingAdapter;

    public CallScreeningBridge(Activity activity, AndroidIncomingAdapter incomingAdapter) {
        this.activity = activity;
        this.incomingAdapter = incomingAdapter;
    }
}
