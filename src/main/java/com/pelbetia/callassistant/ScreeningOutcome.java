/*
 * Holds four screening results, block, consumed, receipt and showPrompt, and bases equality,
 * hashing and toString on all four.
 */
package com.pelbetia.callassistant;

import kotlin.jvm.internal.Intrinsics;

public final class ScreeningOutcome {
    public final boolean block;
    public final boolean consumed;
    public final String receipt;
    public final boolean showPrompt;

    /**
     * Shorthand that marks the outcome consumed and without a prompt, so (true, r) equals (true,
     * true, r, false).
     */
    public ScreeningOutcome(boolean block, String receipt) {
        this(block, true, receipt, false);
    }

    public ScreeningOutcome(boolean block, boolean consumed, String receipt, boolean showPrompt) {
        this.block = block;
        this.consumed = consumed;
        this.receipt = receipt;
        this.showPrompt = showPrompt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ScreeningOutcome)) return false;
        ScreeningOutcome other = (ScreeningOutcome) obj;
        return this.block == other.block && this.consumed == other.consumed && Intrinsics.areEqual(this.receipt, other.receipt) && this.showPrompt == other.showPrompt;
    }

    @Override
    public final int hashCode() {
        // Fields are combined in declaration order with multiplier 31; a null receipt contributes
        // 0.
        int result = ((Boolean.hashCode(this.block) * 31) + Boolean.hashCode(this.consumed)) * 31;
        return ((result + (this.receipt == null ? 0 : this.receipt.hashCode())) * 31) + Boolean.hashCode(this.showPrompt);
    }

    @Override
    public final String toString() {
        return "ScreeningOutcome(block=" + this.block + ", consumed=" + this.consumed + ", receipt=" + this.receipt + ", showPrompt=" + this.showPrompt + ")";
    }
}
