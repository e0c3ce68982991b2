package com.pelbetia.callassistant;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Two-argument function chosen by kind: 0 sends an execution, 1 toggles incoming calls. (Its kinds
 * 2 and 3 were kotlin-stdlib's own delimiter search, which no app code reaches; they were removed.)
 */
public final class ComposedFunction implements Function2 {
    public final int kind;
    public final Object state;

    public ComposedFunction(int kind, Object state) {
        this.kind = kind;
        this.state = state;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object first, Object second) {
        boolean committed = true;
        int kindIndex = this.kind;
        Object captured = this.state;
        switch (kindIndex) {
            case 0:
                Context context = (Context) captured;
                NativeCredentials nativeCredentials = (NativeCredentials) first;
                JSONObject jSONObject = (JSONObject) second;
                Intrinsics.checkNotNullParameter(nativeCredentials, "session");
                Intrinsics.checkNotNullParameter(jSONObject, "body");
                // Posts the execution body to the interception endpoint with the captured context.
                return NativeRuntimeManager.sendApiRequest(context, nativeCredentials, "/api/me/spam-interception/executions", jSONObject, 48);
            case 1:
                CallScreeningBridge bridge = (CallScreeningBridge) captured;
                Context context2 = bridge.activity;
                boolean booleanValue = ((Boolean) first).booleanValue();
                String str = (String) second;
                Intrinsics.checkNotNullParameter(str, "source");
                if (booleanValue) {
                    AndroidIncomingAdapter androidIncomingAdapter = bridge.incomingAdapter;
                    if (androidIncomingAdapter != null) {
                        androidIncomingAdapter.setEnabled(true, str);
                    } else {
                        // Enabling needs the adapter; without one it throws instead of silently
                        // doing nothing.
                        throw new IllegalStateException("系统来电适配资源尚未配置");
                    }
                } else {
                    // Disabling skips the consent and permission checks and only clears the flag
                    // and listener.
                    if (!context2.getSharedPreferences("lzl_native_runtime", 0).edit().putBoolean("incoming_enabled", false).commit()) {
                        committed = false;
                    }
                    if (!committed) {
                        throw new IllegalStateException("Check failed.");
                    }
                    IncomingCallState.unregisterCallStateListener(context2);
                }
                return Unit.INSTANCE;
            default:
                throw new IllegalArgumentException("kind " + kindIndex);
        }
    }
}
