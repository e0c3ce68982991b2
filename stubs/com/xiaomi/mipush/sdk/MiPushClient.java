// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk, not served here). Registration issues a
// registration id and hands it back as MiPush does: a register command result broadcast to the
// app's own PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import java.util.UUID;

public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        synchronized (MiPushClient.class) {
            if (regId == null) regId = UUID.randomUUID().toString();
        }
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("command", COMMAND_REGISTER).putExtra("code", 0L).putExtra("argument", regId));
    }

    public static synchronized void unregisterPush(Context context) {
        regId = null;
    }
}
