// Stand-in for the Android_CN_OAID library. The library asks the phone maker's id service for the
// OAID; this host has no such service, so it answers as the library does on an unsupported phone.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {
    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("no OAID service on this device"));
    }
}
