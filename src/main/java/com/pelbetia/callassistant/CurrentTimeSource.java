package com.pelbetia.callassistant;

import functions.NullaryFunction;
import runtime.FunctionRef;

/**
 * Clock that returns System.currentTimeMillis() boxed as a Long.
 */
public final class CurrentTimeSource extends FunctionRef implements NullaryFunction {
    public static final CurrentTimeSource INSTANCE = new CurrentTimeSource(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeSource(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override // functions.NullaryFunction
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
