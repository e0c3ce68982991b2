package work;

import android.content.Context;

import com.pelbetia.callassistant.ReceiptRecorder;

/** Stores and sends the receipts still waiting (kind 3). */
public final class FlushTask implements Runnable {
    public final Context context;
    public final int kind;

    public FlushTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Sending goes over the network, so run this off the main thread.
        ReceiptRecorder.drainPendingReceipts(context);
    }
}
