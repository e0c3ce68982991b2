package com.pelbetia.callassistant;

import kotlin.jvm.functions.Function0;
import storage.OriginRecords;

/**
 * Looks up the user's current origin record for the given hash on the snapshot database.
 */
public final class UserTransaction implements Function0 {

    public final InterceptionStore snapshot;
    public final long userId;
    public final String originHash;

    public UserTransaction(InterceptionStore snapshot, long userId, String originHash) {
        this.snapshot = snapshot;
        this.userId = userId;
        this.originHash = originHash;
    }

    @Override
    public final Object invoke() {
        final String originHash = this.originHash;
        return OriginRecords.currentOrigin(snapshot.getDatabase(), userId, originHash);
    }
}
