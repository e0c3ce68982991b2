/*
 * Immutable value for one queued interception execution: the user, the origin it belongs to, the
 * JSON body to send, and the retry counters. Equality and hashing cover all five fields. The
 * client event id is not stored separately; it is read from the body.
 */
package com.pelbetia.callassistant;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class PendingInterception {
    /**
     * Snapshot of the row's attemptCount at the time it was read; later failed attempts do not
     * update it.
     */
    public final long attempts;
    public final JSONObject body;
    /**
     * Null when the row has no recorded attempt time.
     */
    public final Long lastAttempt;
    public final String origin;
    public final long userId;

    public PendingInterception(long userId, String origin, JSONObject body, long attempts, Long lastAttempt) {
        Intrinsics.checkNotNullParameter(origin, "origin");
        this.userId = userId;
        this.origin = origin;
        this.body = body;
        this.attempts = attempts;
        this.lastAttempt = lastAttempt;
    }

    /**
     * The value keys deletion, retry updates and in-flight tracking. If the body has no
     * "client_event_id", it throws JSONException without the exception being declared.
     */
    public final String clientEventId() {
        try {
            String string = this.body.getString("client_event_id");
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingInterception)) {
            return false;
        }
        PendingInterception pendingInterception = (PendingInterception) obj;
        if (this.userId != pendingInterception.userId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.origin, pendingInterception.origin)) {
            return false;
        }
        // JSONObject does not override equals, so two bodies with the same content compare unequal
        // unless they are the same instance.
        if (!Intrinsics.areEqual(this.body, pendingInterception.body)) {
            return false;
        }
        if (this.attempts != pendingInterception.attempts) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastAttempt, pendingInterception.lastAttempt)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields with the usual 31 multiplier in the same order as equals; a null
        // lastAttempt contributes 0.
        int hash = (((Long.hashCode(this.userId) * 31 + this.origin.hashCode()) * 31 + this.body.hashCode()) * 31 + Long.hashCode(this.attempts)) * 31;
        return hash + (this.lastAttempt == null ? 0 : this.lastAttempt.hashCode());
    }

    public final String toString() {
        return "Pending(userId=" + this.userId + ", origin=" + this.origin + ", body=" + this.body + ", attempts=" + this.attempts + ", lastAttempt=" + this.lastAttempt + ')';
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the checked exception escape unwrapped; the declared
        // RuntimeException is never actually returned.
        throw (T) thrown;
    }
}
