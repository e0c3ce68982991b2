package session;

import android.content.Context;

import com.pelbetia.callassistant.NativeRuntimeManager;

import kotlin.jvm.functions.Function0;

/** Kind 0 gives a new iterator over its rows; kind 1 gives the current session. */
public final class SessionProvider implements Function0<Object> {
    public final int kind;
    public final Object target;

    public SessionProvider(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        return kind == 0 ? ((Iterable<?>) target).iterator() : NativeRuntimeManager.INSTANCE.getSession((Context) target);
    }
}
