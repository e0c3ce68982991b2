// Stand-in for Honor push's client. It keeps the device's push token as the push service would: a
// token is issued on first request and stays until it is deleted.
package com.hihonor.push.sdk;

import android.content.Context;
import java.util.UUID;

public final class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private String token;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    /**
     * Always true here; Honor's client checks the device.
     */
    public boolean checkSupportHonorPush(Context context) {
        return true;
    }

    public void init(Context context, boolean autoInit) {
    }

    @SuppressWarnings("unchecked")
    public void getPushToken(HonorPushCallback callback) {
        if (token == null) token = UUID.randomUUID().toString();
        callback.onSuccess(token);
    }

    @SuppressWarnings("unchecked")
    public void deletePushToken(HonorPushCallback callback) {
        token = null;
        callback.onSuccess(null);
    }
}
