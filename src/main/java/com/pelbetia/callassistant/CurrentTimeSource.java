/*
 * Exposes System.currentTimeMillis as a shared no-argument function returning a boxed Long; the
 * processor uses it as its clock.
 */
package com.pelbetia.callassistant;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CurrentTimeSource extends FunctionReferenceImpl implements Function0 {
    public static final CurrentTimeSource INSTANCE = new CurrentTimeSource(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeSource(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // Each call reads the clock afresh; callers unbox the result with Number.longValue.
        return Long.valueOf(System.currentTimeMillis());
    }
}
