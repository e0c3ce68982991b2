package com.pelbetia.callassistant;

import android.content.Context;
import android.telephony.PhoneStateListener;

import kotlin.jvm.internal.Intrinsics;

/** 监听电话状态，把系统事件统一转给 IncomingCallState 处理。 */
public final class LegacyCallStateListener extends PhoneStateListener {

    final Context context;

    /**
     * Listener for the older PhoneStateListener API. It routes into the same handler as CallStateCallback.
     */
    public LegacyCallStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Context context = this.context;
        // A null context throws NullPointerException here, before anything is forwarded.
        Intrinsics.checkNotNull(context);
        // incomingNumber is dropped. The screening service reads the number from the call details
        // instead.
        IncomingCallState.onCallStateChanged(context, state);
    }
}
