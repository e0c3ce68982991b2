package com.pelbetia.callassistant;

import android.app.Application;

public final class CallAssistantApplication extends Application {
    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        NativeRuntimeManager sessionManager = NativeRuntimeManager.SESSION_MANAGER;
        // Push and receipt flushing start only when consent is given and a session exists.
        if (NativeRuntimeManager.isConsentGiven(this) && sessionManager.getSession(this) != null) {
            VendorPushManager.instance.startPush(this);
            ReceiptRecorder.scheduleFlush(this);
        }
    }
}
