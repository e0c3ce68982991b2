package channel;

import android.content.Context;

import com.pelbetia.callassistant.VendorPushManager;

import kotlin.jvm.functions.Function0;

/** Turns vivo push off on the push executor, then runs onDone (kind 14). */
public final class VivoTurnOffTask implements Runnable {
    public final Context context;
    public final int kind;
    public final Function0<?> onDone;

    public VivoTurnOffTask(Context context, int kind, Function0<?> onDone) {
        this.context = context;
        this.kind = kind;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        // This runs on whichever thread executes the task. turnOffVivoPush receives onDone and
        // decides when it runs.
        VendorPushManager.turnOffVivoPush(context, onDone);
    }
}
