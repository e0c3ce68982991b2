// Stand-in for Huawei HMS push's token service: a token is issued on first request and stays until it
// is deleted.
package com.huawei.hms.aaid;

import android.content.Context;
import java.util.UUID;

public final class HmsInstanceId {
    private static final HmsInstanceId INSTANCE = new HmsInstanceId();
    private String token;

    public static HmsInstanceId getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Unlike HMS, this never throws ApiException.
     */
    public synchronized String getToken(String appId, String scope) {
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }

    public synchronized void deleteToken(String appId, String scope) {
        token = null;
    }
}
