package session;

import android.content.Context;

import com.pelbetia.callassistant.NativeRuntimeManager;

import kotlin.jvm.functions.Function0;

/** Gives the current session of its context (kind 1). */
public final class SessionProvider implements Function0<Object> {
    public final int kind;
    public final Object target;

    public SessionProvider(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        return NativeRuntimeManager.INSTANCE.getSession((Context) target);
    }
}
