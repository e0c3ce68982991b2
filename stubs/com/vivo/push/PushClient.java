// Stand-in for vivo push's client: push is on once initialized with the privacy statement agreed and
// turned on; while on, the registration id is issued on first request and kept until push is turned
// off.
package com.vivo.push;

import android.content.Context;
import com.vivo.push.listener.IPushQueryActionListener;
import java.util.UUID;

public final class PushClient {
    private static final PushClient INSTANCE = new PushClient();
    private boolean initialized;
    private boolean on;
    private String regId;

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void initialize(PushConfig config) {
        initialized = config.agreePrivacyStatement;
    }

    public void turnOnPush(IPushActionListener listener) {
        synchronized (this) {
            on = initialized;
        }
        listener.onStateChanged(on ? 0 : 101);
    }

    public void turnOffPush(IPushActionListener listener) {
        synchronized (this) {
            on = false;
            regId = null;
        }
        listener.onStateChanged(0);
    }

    public void getRegId(IPushQueryActionListener listener) {
        String id;
        synchronized (this) {
            if (on && regId == null) regId = UUID.randomUUID().toString();
            id = on ? regId : null;
        }
        if (id != null) listener.onSuccess(id); else listener.onFail(101);
    }
}
