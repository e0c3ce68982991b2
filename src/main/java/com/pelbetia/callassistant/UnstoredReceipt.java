package com.pelbetia.callassistant;

import app.io.LogFormat;

import checks.Preconditions;

import org.json.JSONObject;

/** 尚未落盘的回执。 */
public final class UnstoredReceipt {

    public final String account;

    public final String origin;

    public final JSONObject body;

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
        if (!Preconditions.areEqual(this.account, other.account)) {
            return false;
        }
        if (!Preconditions.areEqual(this.origin, other.origin)) {
            return false;
        }
        return Preconditions.areEqual(this.body, other.body);
    }

    @Override
    public int hashCode() {
        // hashCode dereferences account and body, so both must be non-null here, while equals also
        // accepts null fields.
        int s1 = account.hashCode() * 31;
        int s2 = LogFormat.mixHash(s1, 31, origin);
        s1 = s2;
        return body.hashCode() + s1;
    }

    @Override
    public String toString() {
        // The closing parenthesis is appended after body so the JSON text sits inside it.
        StringBuilder s1 = LogFormat.builderOf("Unstored(account=", account, ", origin=", origin, ", body=");
        return s1.append(body).append(")").toString();
    }
}
