/*
 * Pairs a promotion target with an optional message, as built by
 * CallAssistantUtil.handlePromotionIntent, with value equality over both fields.
 */
package com.pelbetia.callassistant;

import kotlin.jvm.internal.Intrinsics;

public final class PromotionLink {
    public final String target;
    public final String message;

    public PromotionLink(String target, String message) {
        this.target = target;
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PromotionLink)) return false;
        PromotionLink other = (PromotionLink) obj;
        return Intrinsics.areEqual(this.target, other.target) && Intrinsics.areEqual(this.message, other.message);
    }

    @Override
    public final int hashCode() {
        // target must be non-null here; a null message adds 0, so ("activity", null) hashes to
        // "activity".hashCode() * 31.
        return (this.target.hashCode() * 31) + (this.message == null ? 0 : this.message.hashCode());
    }

    @Override
    public final String toString() {
        return "PromotionLink(target=" + this.target + ", message=" + this.message + ")";
    }
}
