package com.pelbetia.callassistant;

import androidx.sqlite.db.SupportSQLiteDatabase;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import network.BusinessCache;

/**
 * Deletes stored rows; kind 0 removes one pending execution, any other kind removes all snapshots
 * of a scope.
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

    @Override // functions.NullaryFunction
    public final Object invoke() {
        switch (kind) {
            case 0:
                InterceptionStore store = (InterceptionStore) owner;
                Object[] objArr = new Object[1];
                Object[] objArr2 = new Object[2];
                PendingInterception pendingInterception = (PendingInterception) argument;
                SupportSQLiteDatabase database = store.getDatabase();
                objArr2[0] = Long.valueOf(pendingInterception.userId);
                objArr2[1] = pendingInterception.clientEventId();
                // The pending row and its receipt-origin snapshot are removed together; the
                // snapshot key is "userId|clientEventId", for example "42|abc".
                database.execSQL("DELETE FROM pending_spam_interception_executions WHERE userId=? AND clientEventId=?", objArr2);
                SupportSQLiteDatabase database2 = store.getDatabase();
                objArr[0] = pendingInterception.userId + "|" + pendingInterception.clientEventId();
                database2.execSQL("DELETE FROM business_snapshots WHERE scope='receipt-origins' AND requestKey=?", objArr);
                return Unit.INSTANCE;
            default:
                BusinessCache cache = (BusinessCache) owner;
                Object[] objArr3 = new Object[1];
                Scope scope = (Scope) argument;
                SupportSQLiteDatabase database3 = cache.getDatabase();
                objArr3[0] = scope.key();
                // Removes every snapshot stored under this scope's key.
                database3.execSQL("DELETE FROM business_snapshots WHERE scope=?", objArr3);
                return Unit.INSTANCE;
        }
    }
}
