/*
 * A deferred database deletion chosen by kind, packaged as a no-argument function so callers can
 * run it inside a transaction through ResultCallable.
 */
package com.pelbetia.callassistant;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import network.BusinessCache;

/**
 * Kind 0 expects an InterceptionStore owner and a PendingInterception argument. Any other kind
 * expects a BusinessCache owner and a Scope argument. A mismatched pair fails with
 * ClassCastException.
 */
public final class CleanupAction implements Function0 {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public CleanupAction(Object owner, int kind, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                InterceptionStore store = (InterceptionStore) owner;
                PendingInterception pendingInterception = (PendingInterception) argument;
                // Removes the queued execution together with its stored origin snapshot. The
                // snapshot key is "userId|clientEventId", for example "42|abc", the same key the
                // processor's join builds.
                store.getDatabase().execSQL("DELETE FROM pending_spam_interception_executions WHERE userId=? AND clientEventId=?", new Object[]{pendingInterception.userId, pendingInterception.clientEventId()});
                store.getDatabase().execSQL("DELETE FROM business_snapshots WHERE scope='receipt-origins' AND requestKey=?", new Object[]{pendingInterception.userId + "|" + pendingInterception.clientEventId()});
                return Unit.INSTANCE;
            default:
                BusinessCache cache = (BusinessCache) owner;
                Scope scope = (Scope) argument;
                // Clears every snapshot in one scope, whatever its request key.
                cache.getDatabase().execSQL("DELETE FROM business_snapshots WHERE scope=?", new Object[]{scope.key()});
                return Unit.INSTANCE;
        }
    }
}
