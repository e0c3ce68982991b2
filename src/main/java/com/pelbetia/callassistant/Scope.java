/*
 * Cache scope made of an origin and a user id. equals and hashCode use both fields, and key()
 * joins them with a bar, so origin "a" and user 7 give "a|7".
 */
package com.pelbetia.callassistant;

import kotlin.jvm.internal.Intrinsics;

/** 按来源与用户区分的作用域。 */
public final class Scope {

    public final String origin;

    public final long userId;

    public Scope(String origin, long userId) {
        // Origin must be non-null; key, equals and hashCode rely on it.
        Intrinsics.checkNotNullParameter(origin, "origin");
        this.origin = origin;
        this.userId = userId;
    }

    public final String key() {
        return origin + "|" + userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Scope)) {
            return false;
        }
        Scope other = (Scope) o;
        if (!Intrinsics.areEqual(this.origin, other.origin)) {
            return false;
        }
        return this.userId == other.userId;
    }

    @Override
    public int hashCode() {
        // Equal scopes give equal hashes because both fields are combined.
        return origin.hashCode() * 31 + Long.hashCode(userId);
    }

    @Override
    public String toString() {
        return "Scope(origin=" + origin + ", userId=" + userId + ")";
    }
}
