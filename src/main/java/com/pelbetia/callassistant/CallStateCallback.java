package com.pelbetia.callassistant;

import android.content.Context;
import android.telephony.TelephonyCallback;

import kotlin.jvm.internal.Intrinsics;

/** 监听电话状态，把系统事件统一转给 IncomingCallState 处理。 */
public final class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {

    final Context context;

    /**
     * Listener for the TelephonyCallback API. LegacyCallStateListener does the same job through
     * PhoneStateListener.
     */
    public CallStateCallback(Context context) {
        this.context = context;
    }

    /**
     * This implements CallStateListener. Only the state arrives; no number is given.
     */
    public void onCallStateChanged(int state) {
        Context context = this.context;
        // A null context throws NullPointerException here, before anything is forwarded.
        Intrinsics.checkNotNull(context);
        // Only the state is forwarded. Both listener types reach the same handler.
        IncomingCallState.onCallStateChanged(context, state);
    }
}
