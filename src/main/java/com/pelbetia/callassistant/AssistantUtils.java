package com.pelbetia.callassistant;

import android.content.Context;

/** Keeps a push message's data as the route the UI opens next; a logout clears it. */
public final class AssistantUtils {
    public static void handlePushData(Context context, String data) {
        // Null or blank data leaves any stored route as it was.
        if (data == null || data.trim().isEmpty()) return;
        // commit writes synchronously, so the route is stored before this returns.
        NativeRuntimeManager.getPreferences(context).edit().putString("push_route", data).commit();
    }
}
