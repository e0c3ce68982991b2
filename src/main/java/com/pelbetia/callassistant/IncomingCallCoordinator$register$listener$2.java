package com.pelbetia.callassistant;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;

import checks.Preconditions;

/** 监听电话状态，把系统事件统一转给 IncomingCallState 处理。 */
public final class IncomingCallCoordinator$register$listener$2 extends PhoneStateListener {

    final Context context;

    /**
     * Listener for the older PhoneStateListener API. It routes into the same handler as $1.
     */
    public IncomingCallCoordinator$register$listener$2(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Handler handler = IncomingCallState.mainHandler;
        Context context = this.context;
        Preconditions.checkNotNull(context);
        // incomingNumber is dropped. The screening service reads the number from the call details
        // instead.
        IncomingCallState.onCallStateChanged(context, state);
    }
}
