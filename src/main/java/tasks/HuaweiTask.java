package tasks;

import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;
import com.pelbetia.callassistant.VendorPushManager;

/** Deletes the Huawei push token (kind 8), off the main thread. */
public final class HuaweiTask implements Runnable {
    public final VendorPushManager manager;
    public final int kind;
    public final Context context;

    public HuaweiTask(VendorPushManager manager, int kind, Context context) {
        this.manager = manager;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            HmsInstanceId.getInstance(context).deleteToken("YOUR_HUAWEI_APP_ID", "HCM");
        } catch (Exception ignored) {
        }
    }
}
