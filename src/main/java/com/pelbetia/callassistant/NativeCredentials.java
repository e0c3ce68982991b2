package com.pelbetia.callassistant;

import java.util.Objects;

/** The signed-in session: the backend origin, the account (a numeric user id) and its bearer token. */
public final class NativeCredentials {
    public final String origin;
    public final String account;
    public final String token;

    public NativeCredentials(String origin, String account, String token) {
        this.origin = origin;
        this.account = account;
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NativeCredentials)) return false;
        NativeCredentials other = (NativeCredentials) o;
        // origin and account must be non-null or this throws; token may be null.
        return origin.equals(other.origin) && account.equals(other.account) && Objects.equals(token, other.token);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal sessions hash alike.
        return Objects.hash(origin, account, token);
    }
}
