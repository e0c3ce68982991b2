package com.pelbetia.callassistant;

import java.util.concurrent.Callable;

import functions.NullaryFunction;

/**
 * Wraps a no-argument function as a Callable so it can run inside a database transaction; every
 * case index invokes the function the same way.
 */
public final class ResultCallable implements Callable {
    public final int caseIndex;
    public final NullaryFunction source;

    public ResultCallable(NullaryFunction function, int caseIndex) {
        this.caseIndex = caseIndex;
        source = function;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        int index = caseIndex;
        NullaryFunction function = source;
        switch (index) {
            case 0:
                return function.invoke();
            default:
                return function.invoke();
        }
    }
}
