/*
 * Runs one deferred write, chosen by the constructor used: a spam-interception receipt or a cache
 * payload. The fields source and target hold different types per kind, and invoke casts them back.
 * For a receipt, it validates the user id and payload and checks for an existing pending row with
 * the same clientEventId. It then inserts the execution row together with a "receipt-origins"
 * snapshot keyed "userId|clientEventId". For a cache write, it splits the key into path and params
 * before storing.
 */
package com.pelbetia.callassistant;

import android.database.Cursor;

import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.text.StringsKt;
import network.BusinessCache;
import kotlin.Pair;
import storage.OriginRecords;
import util.OriginUtils;

import org.json.JSONObject;

/**
 * kind 0 stores a spam-interception receipt for a user. Any other kind merges a payload into a
 * BusinessCache scope. All throwables, including JSONException from the getters, propagate
 * unchanged.
 */
public final class ReceiptRunnable implements Function0 {

    /**
     * Set to 1 by the cache constructor and to 0 by the receipt constructor. Kind 1 falls into the
     * default branch.
     */
    public final int kind;
    public final Object source;
    /**
     * Holds the decimal user id for kind 0 and the full request key for kind 1.
     */
    public final String userIdText;
    public final Object target;
    public final JSONObject payload;

    public ReceiptRunnable(BusinessCache store, String key, Scope scope, JSONObject payload) {
        this.kind = 1;
        this.source = store;
        this.userIdText = key;
        this.target = scope;
        this.payload = payload;
    }

    /**
     * Arguments are stored in a different order from the fields: origin goes to source and store
     * goes to target.
     */
    public ReceiptRunnable(String account, String origin, JSONObject body, InterceptionStore store) {
        this.kind = 0;
        this.userIdText = account;
        this.source = origin;
        this.payload = body;
        this.target = store;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    final String origin = (String) this.source;
                    final InterceptionStore store = (InterceptionStore) this.target;
                    // A non-numeric id throws NumberFormatException, and "0" or "-3" fail the
                    // positivity check.
                    final long userId = Long.parseLong(userIdText);
                    if (userId <= 0L) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // The normalized origin is used both for the duplicate comparison and as the
                    // stored snapshot value.
                    final var originKey = OriginUtils.normalizeOrigin(origin);
                    final var payload = this.payload;
                    final var clientEventId = payload.getString("client_event_id");
                    if (StringsKt.isBlank(clientEventId)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    final var interceptionId = payload.getString("interception_id");
                    if (StringsKt.isBlank(interceptionId)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // The result must match one of these three strings exactly, with case counted.
                    if (!java.util.Arrays.asList("blocked", "failed", "skipped").contains(payload.getString("result"))) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    final boolean alreadyPending;
                    // try-with-resources closes the cursor even when the query result is read
                    // early.
                    try (Cursor exists = store.getDatabase().query(
                            "SELECT 1 FROM pending_spam_interception_executions WHERE userId=? AND clientEventId=?",
                            new Object[]{userId, clientEventId}
                    )) {
                        alreadyPending = exists.moveToFirst();
                    }
                    // A duplicate clientEventId is accepted without a new insert only if it was
                    // recorded under the same origin. A recorded receipt-origins row wins
                    // over the user's current origin. A mismatch throws.
                    if (alreadyPending) {
                        final var currentOrigin = OriginRecords.currentOrigin(store.getDatabase(), userId, originKey);
                        final String same;
                        try (Cursor rows = store.getDatabase().query(
                                "SELECT payload FROM business_snapshots WHERE scope='receipt-origins' AND requestKey=?", new Object[]{userId + "|" + clientEventId}
                        )) {
                            // With no receipt-origins row, the user's current origin is compared
                            // instead.
                            same = rows.moveToFirst() ? rows.getString(0) : currentOrigin;
                        }
                        if (!Objects.equals(same, originKey)) {
                            throw new IllegalArgumentException("\u56de\u6267\u6240\u5c5e\u73af\u5883\u4e0d\u5339\u914d");
                        }
                        // A matching duplicate returns without writing anything, so replaying the
                        // same receipt is harmless.
                        return Unit.INSTANCE;
                    }
                    // attemptCount starts at 0 and lastAttemptAtMs at NULL. JSONObject.isNull is
                    // also true for missing keys, so absent occurred_at_ms or error_code are
                    // stored as NULL.
                    store.getDatabase().execSQL(
                            "INSERT INTO pending_spam_interception_executions(userId, interceptionId, clientEventId, result, occurredAtMs, errorCode, attemptCount, createdAtMs, lastAttemptAtMs) VALUES(?, ?, ?, ?, ?, ?, 0, ?, NULL)",
                            new Object[]{
                                    userId, interceptionId, clientEventId, payload.getString("result"),
                                    payload.isNull("occurred_at_ms") ? null : payload.getLong("occurred_at_ms"),
                                    payload.isNull("error_code") ? null : payload.getString("error_code"),
                                    System.currentTimeMillis()
                            }
                    );
                    // The key joins the user id and event id; user 42 with event "e1" gives
                    // "42|e1", the same key read in the duplicate check.
                    store.getDatabase().execSQL(
                            "INSERT INTO business_snapshots(scope, requestKey, payload, cachedAt) VALUES('receipt-origins', ?, ?, ?)",
                            new Object[]{userId + "|" + clientEventId, originKey, System.currentTimeMillis()}
                    );
                    return Unit.INSTANCE;
                }
                default: {
                    final BusinessCache store = (BusinessCache) this.source;
                    final Scope scope = (Scope) this.target;
                    // The request key is split into the API path and its parameter object.
                    final Pair request = BusinessCache.parseRequest(userIdText);
                    final String path = (String) request.getFirst();
                    final JSONObject params = (JSONObject) request.getSecond();
                    final boolean scoped = store.isEnabled(scope);
                    // A scoped target is also saved by path and params, beside the snapshot under the
                    // full key.
                    if (scoped) {
                        store.saveRequest(scope, path, params, payload);
                    }
                    store.putSnapshot(scope, userIdText, payload);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable exception) {
            // sneakyThrow always throws. Its return type only lets this line be written as a
            // throw, so invoke needs no return after the catch.
            throw sneakyThrow(exception);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
