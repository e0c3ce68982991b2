package com.pelbetia.callassistant;

import m3.g_2;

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
        return g_2.a(this.target, other.target) && g_2.a(this.message, other.message);
    }

    @Override
    public final int hashCode() {
        String str = this.message;
        return (this.target.hashCode() * 31) + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        return "PromotionLink(target=" + this.target + ", message=" + this.message + ")";
    }
}
