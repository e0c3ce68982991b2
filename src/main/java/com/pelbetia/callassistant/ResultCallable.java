package com.pelbetia.callassistant;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

/**
 * Wraps a no-argument function as a Callable so it can run inside a database transaction; every
 * case index invokes the function the same way.
 */
public final class ResultCallable implements Callable {
    public final int caseIndex;
    public final Function0 source;

    public ResultCallable(Function0 function, int caseIndex) {
        this.caseIndex = caseIndex;
        source = function;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        int index = caseIndex;
        Function0 function = source;
        switch (index) {
            case 0:
                return function.invoke();
            default:
                return function.invoke();
        }
    }
}
