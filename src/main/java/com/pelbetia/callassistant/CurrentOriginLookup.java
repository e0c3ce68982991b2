package com.pelbetia.callassistant;

import kotlin.jvm.functions.Function0;
import storage.OriginRecords;

/**
 * Looks up the user's current origin record for the given hash on the store database.
 */
public final class CurrentOriginLookup implements Function0 {

    public final InterceptionStore store;
    public final long userId;
    public final String originHash;

    public CurrentOriginLookup(InterceptionStore store, long userId, String originHash) {
        this.store = store;
        this.userId = userId;
        this.originHash = originHash;
    }

    @Override
    public final Object invoke() {
        // getDatabase is read on each invoke. The work runs on whatever thread invokes it.
        return OriginRecords.currentOrigin(store.getDatabase(), userId, originHash);
    }
}
