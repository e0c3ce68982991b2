// Stand-in for the Android_CN_OAID library. The library asks the phone maker's id service for the
// OAID. On a phone of a maker the app's push code knows (by Build.MANUFACTURER, sub-brands included)
// it answers with an id it issued for this device and keeps, the same on every call; on any other
// phone it answers as the library does on an unsupported phone.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.os.Build;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class DeviceID {
    private static final List<String> MAKERS = Arrays.asList(
            "huawei", "honor", "xiaomi", "mi", "redmi", "poco", "oppo", "oneplus", "realme", "vivo", "iqoo");
    private static String oaid;

    public static void getOAID(Context context, IGetter getter) {
        if (!MAKERS.contains(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
            getter.onOAIDGetError(new UnsupportedOperationException("no OAID service on this device"));
            return;
        }
        synchronized (DeviceID.class) {
            if (oaid == null) oaid = UUID.randomUUID().toString();
        }
        getter.onOAIDGetComplete(oaid);
    }
}
