/*
 * One receipt whose database write failed: account, origin and JSON body. ReceiptRecorder keeps
 * these in its in-memory queue and removes each by equals after a drain stores it.
 */
package com.pelbetia.callassistant;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/** 尚未落盘的回执。 */
public final class UnstoredReceipt {

    public final String account;

    public final String origin;

    public final JSONObject body;

    /**
     * Accepts nulls, but hashCode needs account and origin to be non-null.
     */
    public UnstoredReceipt(String account, String origin, JSONObject body) {
        this.account = account;
        this.origin = origin;
        this.body = body;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UnstoredReceipt)) {
            return false;
        }
        UnstoredReceipt other = (UnstoredReceipt) o;
        if (!Intrinsics.areEqual(this.account, other.account)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.origin, other.origin)) {
            return false;
        }
        // JSONObject does not override equals, so bodies match only when they are the same object;
        // two receipts with equal content but separate bodies are not equal.
        return Intrinsics.areEqual(this.body, other.body);
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException when account or origin is null.
        return (account.hashCode() * 31 + origin.hashCode()) * 31 + body.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("Unstored(account=").append(account).append(", origin=").append(origin).append(", body=").append(body).append(")").toString();
    }
}
