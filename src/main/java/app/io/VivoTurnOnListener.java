/*
 * Handles vivo's result for turning push on. State 0 asks PushClient for the registration id
 * through a PushRegistrationCallback built from the manager and context. Any other state clears
 * the shared VendorPushManager.syncKey and logs a warning.
 */
package app.io;

import android.content.Context;
import android.util.Log;

import com.pelbetia.callassistant.PushRegistrationCallback;
import com.pelbetia.callassistant.VendorPushManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

/** vivo's answer to turning push on (kind 16): on success it asks for the registration id. */
public final class VivoTurnOnListener implements IPushActionListener {
    public final Context context;
    public final VendorPushManager manager;
    public final int kind;

    public VivoTurnOnListener(Context context, VendorPushManager manager, int kind, boolean unused) {
        this.context = context;
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onStateChanged(int state) {
        // vivo reports success only as state 0, and every nonzero state takes the failure path;
        // state 101, for example, logs "state=101".
        if (state == 0) {
            PushClient.getInstance(context).getRegId(new PushRegistrationCallback(manager, context, 1));
        } else {
            VendorPushManager.syncKey = null;
            Log.w("VendorPush", "Vivo Push turnOnPush 失败: state=" + state);
        }
    }
}
