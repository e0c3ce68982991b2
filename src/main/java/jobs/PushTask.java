package jobs;

import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;
import com.pelbetia.callassistant.VendorPushManager;

/** Push work run on the push executor: 4 uploads the device, 5 registers, 6 fetches the Huawei token. */
public final class PushTask implements Runnable {
    public final VendorPushManager manager;
    public final Context context;
    public final int kind;

    public PushTask(Context context, int kind) {
        this(VendorPushManager.instance, context, kind);
    }

    public PushTask(VendorPushManager manager, Context context, int kind) {
        this.manager = manager;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                VendorPushManager.uploadDeviceInfo(context);
                return;
            case 5:
                manager.registerPush(context);
                return;
            default:
                try {
                    String token = HmsInstanceId.getInstance(context).getToken("YOUR_HUAWEI_APP_ID", "HCM");
                    VendorPushManager.saveToken(context, "huawei", token);
                } catch (Exception e) {
                    VendorPushManager.syncKey = null;
                }
        }
    }
}
