package com.pelbetia.callassistant;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

/**
 * Wraps a no-argument function as a Callable so it can run inside a database transaction; the
 * case index does not change what runs.
 */
public final class ResultCallable implements Callable {
    public final int caseIndex;
    public final Function0 source;

    public ResultCallable(Function0 function, int caseIndex) {
        this.caseIndex = caseIndex;
        source = function;
    }

    @Override
    public final Object call() {
        return source.invoke();
    }
}
