/*
 * Puts two unrelated operations behind one two-argument function, so either one can be held as a
 * Function2. The meaning of state depends on kind: it is a Context for kind 0 and a
 * CallScreeningBridge for kind 1. A state that does not match the kind makes invoke fail with
 * ClassCastException.
 */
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

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                Context context = (Context) state;
                NativeCredentials session = (NativeCredentials) first;
                JSONObject body = (JSONObject) second;
                Intrinsics.checkNotNullParameter(session, "session");
                Intrinsics.checkNotNullParameter(body, "body");
                // Returns whatever sendApiRequest yields; the processor casts the result to
                // JSONObject and reads its "ok" flag. The trailing 48 is passed through unchanged.
                return NativeRuntimeManager.sendApiRequest(context, session, "/api/me/spam-interception/executions", body, 48);
            case 1:
                CallScreeningBridge bridge = (CallScreeningBridge) state;
                Context activity = bridge.activity;
                boolean enable = ((Boolean) first).booleanValue();
                String source = (String) second;
                Intrinsics.checkNotNullParameter(source, "source");
                // Enabling hands every check and the listener registration to the adapter; it
                // fails when the bridge has no adapter set.
                if (enable) {
                    AndroidIncomingAdapter androidIncomingAdapter = bridge.incomingAdapter;
                    if (androidIncomingAdapter != null) {
                        androidIncomingAdapter.setEnabled(true, source);
                    } else {
                        throw new IllegalStateException("系统来电适配资源尚未配置");
                    }
                } else {
                    // Disabling here bypasses the adapter and its consent check. It writes false
                    // directly and then unregisters the listener, so disabling works even when no
                    // adapter is set.
                    if (!activity.getSharedPreferences("lzl_native_runtime", Context.MODE_PRIVATE).edit().putBoolean("incoming_enabled", false).commit()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    IncomingCallState.unregisterCallStateListener(activity);
                }
                return Unit.INSTANCE;
            default:
                // A kind other than 0 or 1 is accepted by the constructor and fails only when
                // invoke is called.
                throw new IllegalArgumentException("kind " + this.kind);
        }
    }
}
