package com.pelbetia.callassistant;

import functions.Computation;
import storage.OriginRecords;

/**
 * Looks up the user's current origin record for the given hash on the snapshot database.
 */
public final class UserTransaction implements Computation {

    public final LegacyPrefsBridge snapshot;
    public final long userId;
    public final String originHash;

    public UserTransaction(LegacyPrefsBridge snapshot, long userId, String originHash) {
        this.snapshot = snapshot;
        this.userId = userId;
        this.originHash = originHash;
    }

    @Override
    public final Object compute() {
        final String originHash = this.originHash;
        return OriginRecords.currentOrigin(snapshot.getDatabase(), userId, originHash);
    }
}
