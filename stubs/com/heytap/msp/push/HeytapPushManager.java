// Stand-in for OPPO HeyTap push's manager: registration issues a registration id on first request,
// kept until unregistering, and reports it through the callback with code 0.
package com.heytap.msp.push;

import android.content.Context;
import com.heytap.msp.push.callback.ICallBackResultService;
import java.util.UUID;

public final class HeytapPushManager {
    private static String registerId;

    public static void init(Context context, boolean debug) {
    }

    /**
     * Always true here; HeyTap answers false where push is unsupported.
     */
    public static boolean isSupportPush(Context context) {
        return true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        String id;
        synchronized (HeytapPushManager.class) {
            if (registerId == null) registerId = UUID.randomUUID().toString();
            id = registerId;
        }
        callback.onRegister(0, id, context.getPackageName(), appKey);
    }

    public static synchronized void unRegister() {
        registerId = null;
    }
}
