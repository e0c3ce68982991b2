/*
 * Sends queued interception executions for the current session and deletes each one the server
 * accepts or reports as gone. drainPending reads pages of up to 50 rows for the session's user and
 * origin, passes each row to processItem, and loops while the session stays the same and full
 * pages keep coming. processItem guards each send with a process-wide static key set, rechecks the
 * session before and after the network call, and then deletes the row, counts a failed attempt, or
 * reports a pause.
 */
package com.pelbetia.callassistant;

import android.database.Cursor;

import com.pelbetia.callassistant.storage.LegacyDatabase;
import util.OriginUtils;
import androidx.sqlite.db.SupportSQLiteDatabase;
import kotlin.NoWhenBranchMatchedException;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import session.SessionProvider;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PendingInterceptionProcessor {
    // Keys of executions currently being sent, so one execution is not sent twice at once.
    public static final ConcurrentHashMap.KeySetView inFlightKeys = ConcurrentHashMap.newKeySet();
    public final InterceptionStore store;
    public final SessionProvider sessions;
    public final ComposedFunction requestSender;
    /**
     * Always CurrentTimeSource here; it supplies the timestamp written as lastAttemptAtMs after a
     * failed send.
     */
    public final Function0 clock;

    public PendingInterceptionProcessor(InterceptionStore store, SessionProvider sessionProvider, ComposedFunction composedFunction) {
        CurrentTimeSource currentTimeSource = CurrentTimeSource.INSTANCE;
        this.store = store;
        this.sessions = sessionProvider;
        this.requestSender = composedFunction;
        this.clock = currentTimeSource;
    }

    /**
     * Returns false when there is no session, when the session changes between pages, or when a
     * page shorter than 50 ends with no item asking for a later retry. Other outcomes depend on
     * the ordinal each item's result produces in the loop below.
     */
    public final boolean drainPending() throws IOException, URISyntaxException, JSONException {
        // The session read here is compared by equality before every page and around each send, so
        // a logout or account switch stops the drain.
        NativeCredentials nativeCredentials = (NativeCredentials) this.sessions.invoke();
        if (nativeCredentials == null) {
            return false;
        }
        while (Intrinsics.areEqual(this.sessions.invoke(), nativeCredentials)) {
            Object[] queryArgs = new Object[4];

            // The account must parse as a long, otherwise NumberFormatException escapes. The
            // origin is normalised before it is compared with stored values.
            long parsedUserId = Long.parseLong(nativeCredentials.account);
            String origin = OriginUtils.normalizeOrigin(nativeCredentials.origin);

            CurrentOriginLookup originLookup =
                    new CurrentOriginLookup(store, parsedUserId, origin);

            // Reads the user's current origin inside a transaction; in the query below, COALESCE
            // uses it for rows that have no receipt-origin snapshot.
            String currentOrigin =
                    (String) ((LegacyDatabase) store.getTarget()).runInTransaction(
                            new ResultCallable(originLookup, 0)
                    );

            SupportSQLiteDatabase db = store.getDatabase();

            queryArgs[0] = parsedUserId;
            queryArgs[1] = currentOrigin;
            queryArgs[2] = origin;
            // Page size; the same 50 decides below whether another page may follow.
            queryArgs[3] = 50;

            // Takes rows whose snapshot payload matches the origin, and rows without a
            // snapshot when the user's current origin matches; oldest first, at most 50.
            Cursor cursor = db.query("SELECT p.* FROM pending_spam_interception_executions p LEFT JOIN business_snapshots s ON s.scope='receipt-origins' AND s.requestKey=CAST(p.userId AS TEXT)||'|'||p.clientEventId WHERE p.userId=? AND COALESCE(s.payload, ?)=? ORDER BY p.createdAtMs, p.clientEventId LIMIT ?", queryArgs);

            List pendingInterceptions;
            try {
                List builder = new ArrayList(10);
                while (cursor.moveToNext()) {
                    JSONObject body = new JSONObject()
                            .put("interception_id", InterceptionStore.readColumnValue(cursor, "interceptionId"))
                            .put("client_event_id", InterceptionStore.readColumnValue(cursor, "clientEventId"))
                            .put("result", InterceptionStore.readColumnValue(cursor, "result"))
                            .put("occurred_at_ms", InterceptionStore.readColumnValue(cursor, "occurredAtMs"))
                            .put("error_code", InterceptionStore.readColumnValue(cursor, "errorCode"));

                    Intrinsics.checkNotNull(body);

                    long attempts = (Long) InterceptionStore.readColumnValue(cursor, "attemptCount");

                    Object readColumnValue = InterceptionStore.readColumnValue(cursor, "lastAttemptAtMs");

                    // A JSONObject.NULL marker becomes a Java null, so lastAttempt stays nullable.
                    // attemptCount, by contrast, is cast directly and must not be null.
                    if (readColumnValue.equals(JSONObject.NULL)) {
                        readColumnValue = null;
                    }

                    Long lastAttemptMs = (Long) readColumnValue;

                    // Every row is tagged with the session's normalised origin rather than the
                    // snapshot payload, and processItem builds its in-flight key from that origin.
                    builder.add(new PendingInterception(parsedUserId, origin, body, attempts, lastAttemptMs));
                }
                pendingInterceptions = builder;
            } catch (Throwable e) {
                // When reading fails, the cursor is closed with the error attached and the error
                // is rethrown; when reading succeeds, the cursor is closed just after.
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(cursor, e);
                }
            }
            cursor.close();
            int retryLater = 0;
            // Items are handled in page order. Ordinal 0 moves on to the next item. Ordinal 1 ends
            // the drain with true and ordinal 2 ends it with false, both at once. Ordinal 3 lets
            // the page finish but makes the drain return true afterwards.
            for (Object obj : pendingInterceptions) {
                int ordinal = processItem(nativeCredentials, (PendingInterception) obj).ordinal();
                if (ordinal == 0) {
                    continue;
                } else if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            throw new NoWhenBranchMatchedException();
                        }
                        retryLater = 1;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
            if (retryLater == 0) {
                // A full page of 50 may mean more rows remain, so the query runs again from the
                // oldest row; a page of, for example, 12 rows ends the drain with false.
                if (pendingInterceptions.size() >= 50) {
                    continue;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends one execution and classifies the outcome. IN_FLIGHT: another call holds the same key.
     * PAUSED: the session changed or the server answered 401. DONE: the row was already gone, was
     * accepted, or drew a 404 or 409. RETRY: any other failure, after the attempt is counted.
     */
    public final ExecutionResult processItem(NativeCredentials nativeCredentials, PendingInterception pendingInterception) throws IOException {
        SessionProvider sessionProvider = sessions;
        // The key has the form "userId|origin|clientEventId", for example "42|o|abc"; it is added
        // to the set before the send and always removed in finally.
        String key = pendingInterception.userId + "|" + pendingInterception.origin + "|" + pendingInterception.clientEventId();
        ConcurrentHashMap.KeySetView keySetView = inFlightKeys;
        if (!keySetView.add(key)) {
            return ExecutionResult.IN_FLIGHT;
        }
        try {
            // Stops before touching the row if the session has changed since the caller read it.
            if (!Intrinsics.areEqual(sessionProvider.invoke(), nativeCredentials)) {
                return ExecutionResult.PAUSED;
            }
            boolean pending = store.hasPendingExecution(pendingInterception);
            LegacyDatabase legacyDatabase = (LegacyDatabase) store.getTarget();
            // Another path may already have sent and deleted this row, in which case there is
            // nothing to send.
            if (!pending) {
                return ExecutionResult.DONE;
            }
            try {
                // A response without a true "ok" is turned into an exception, so it follows the
                // same failure path as a network error.
                if (!((JSONObject) requestSender.invoke(nativeCredentials, pendingInterception.body)).optBoolean("ok")) {
                    throw new IllegalStateException("Check failed.");
                }
            } catch (Exception e) {
                // If the session changed during the send, the failure is not counted against the
                // row.
                if (!Intrinsics.areEqual(sessionProvider.invoke(), nativeCredentials)) {
                    return ExecutionResult.PAUSED;
                }
                // 404 and 409 are treated as final: the row and its origin snapshot are deleted
                // together in one transaction, and the item counts as done.
                if ((e instanceof HttpStatusException) && (((HttpStatusException) e).statusCode == 404 || ((HttpStatusException) e).statusCode == 409)) {
                    CleanupAction removal = new CleanupAction(store, 0, pendingInterception);
                    legacyDatabase.runInTransaction(new ResultCallable(removal, 0));
                    return ExecutionResult.DONE;
                }
                Object[] objArr = new Object[3];
                long now = ((Number) clock.invoke()).longValue();
                SupportSQLiteDatabase db = store.getDatabase();
                objArr[0] = now;
                objArr[1] = pendingInterception.userId;
                objArr[2] = pendingInterception.clientEventId();
                // Counts the failed attempt and stamps it with the clock time. This also happens
                // for 401, which then pauses the drain instead of retrying.
                db.execSQL("UPDATE pending_spam_interception_executions SET attemptCount=attemptCount+1, lastAttemptAtMs=? WHERE userId=? AND clientEventId=?", objArr);
                ExecutionResult executionResult = ExecutionResult.RETRY;
                if ((e instanceof HttpStatusException) && ((HttpStatusException) e).statusCode == 401) {
                    executionResult = ExecutionResult.PAUSED;
                }
                return executionResult;
            }
            // A send that succeeded after a session change leaves the row in place and pauses.
            if (!Intrinsics.areEqual(sessionProvider.invoke(), nativeCredentials)) {
                return ExecutionResult.PAUSED;
            }
            CleanupAction removal = new CleanupAction(store, 0, pendingInterception);
            // The row is deleted only after a successful send with the session still unchanged.
            legacyDatabase.runInTransaction(new ResultCallable(removal, 0));
            return ExecutionResult.DONE;
        } finally {
            keySetView.remove(key);
        }
    }
}
