/*
 * Immutable holder for three ints set once in the constructor; with no equals override, two
 * instances compare by identity.
 */
package com.pelbetia.callassistant;

public final class TripleValue {

    public final int firstValue;
    public final int secondValue;
    public final int thirdValue;

    public TripleValue(int firstValue, int secondValue, int thirdValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }
}
