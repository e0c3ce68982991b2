/*
 * On process start, initialises the toast helper. Only when consent is stored and a session exists
 * does it start vendor push and schedule a flush of recorded receipts.
 */
package com.pelbetia.callassistant;

import android.app.Application;

import dagger.hilt.android.HiltAndroidApp;

import util.AppToast;

@HiltAndroidApp(Application.class)
public final class CallAssistantApplication extends Hilt_CallAssistantApplication {
    @Override
    public final void onCreate() {
        super.onCreate();
        AppToast.INSTANCE.init(this);
        NativeRuntimeManager sessionManager = NativeRuntimeManager.INSTANCE;
        if (NativeRuntimeManager.isConsentGiven(this) && sessionManager.getSession(this) != null) {
            VendorPushManager.instance.startPush(this);
            ReceiptRecorder.scheduleFlush(this);
        }
    }
}
