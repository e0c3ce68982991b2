/*
 * Declares a Room database of seven tables, each keyed by a composite primary key. It also has a
 * helper that runs a block in a transaction on Room's transaction executor while the calling
 * thread waits for the result.
 */
package com.pelbetia.callassistant.storage;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Entity;
import androidx.room.RoomDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The native runtime's database: the receipts waiting to be sent and the business cache behind the
 * Flutter UI's database channel. The code reads and writes it with SQL; each table holds the columns
 * that SQL names, and cached server items keep their JSON in {@code payload}.
 */
@Database(entities = {
        LegacyDatabase.PendingExecution.class, LegacyDatabase.BusinessSnapshot.class, LegacyDatabase.NumberRule.class,
        LegacyDatabase.CacheState.class, LegacyDatabase.InterceptionRecord.class, LegacyDatabase.CallRecordRow.class,
        LegacyDatabase.CallMessageRow.class}, version = 1, exportSchema = false)
public abstract class LegacyDatabase extends RoomDatabase {

    /** Runs {@code block} in a transaction on the database's writer thread and waits for it; its error reaches the caller. */
    public <T> T runOnDbWriterThread(Callable<T> block) {
        // Because the block runs inside runInTransaction, its writes commit together, or are
        // rolled back when it throws.
        FutureTask<T> task = new FutureTask<>(() -> runInTransaction(block));
        getTransactionExecutor().execute(task);
        try {
            // Blocks the calling thread until the queued task has run.
            return task.get();
        } catch (ExecutionException e) {
            // FutureTask wraps the block's exception in an ExecutionException. The cause is
            // rethrown unwrapped, checked or not, so callers catch the block's own exception type.
            throw LegacyDatabase.<RuntimeException>sneakyThrow(e.getCause());
        } catch (InterruptedException e) {
            // The interrupt flag is restored before throwing so that code further up can still see
            // it. The queued task is not cancelled.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, which lets a checked exception pass without being
        // declared.
        throw (T) thrown;
    }

    // A row is identified by userId and clientEventId together, so one user holds at most one row
    // per clientEventId.
    @Entity(tableName = "pending_spam_interception_executions", primaryKeys = {"userId", "clientEventId"})
    public static class PendingExecution {
        public long userId;
        @NonNull public String interceptionId = "";
        @NonNull public String clientEventId = "";
        @NonNull public String result = "";
        // The nullable Long fields, occurredAtMs and lastAttemptAtMs, may hold no value, while the
        // primitive long fields default to 0.
        public Long occurredAtMs;
        public String errorCode;
        public long attemptCount;
        public long createdAtMs;
        public Long lastAttemptAtMs;
    }

    @Entity(tableName = "business_snapshots", primaryKeys = {"scope", "requestKey"})
    public static class BusinessSnapshot {
        @NonNull public String scope = "";
        @NonNull public String requestKey = "";
        @NonNull public String payload = "";
        public long cachedAt;
    }

    // Rules are keyed by user, list type and id, so the same id may appear in two lists. sortOrder
    // is a plain column and not part of the key.
    @Entity(tableName = "spam_number_rules", primaryKeys = {"userId", "listType", "id"})
    public static class NumberRule {
        public long userId;
        @NonNull public String listType = "";
        @NonNull public String id = "";
        public long sortOrder;
        @NonNull public String payload = "";
    }

    @Entity(tableName = "spam_interception_cache_state", primaryKeys = {"userId", "cacheKey"})
    public static class CacheState {
        public long userId;
        @NonNull public String cacheKey = "";
        public long total;
    }

    // Records are keyed by user and sortOrder, so two records of one user cannot share a position.
    @Entity(tableName = "spam_interception_records", primaryKeys = {"userId", "sortOrder"})
    public static class InterceptionRecord {
        public long userId;
        public long sortOrder;
        @NonNull public String payload = "";
    }

    @Entity(tableName = "call_records", primaryKeys = {"userId", "id"})
    public static class CallRecordRow {
        public long userId;
        @NonNull public String id = "";
        @NonNull public String startedAt = "";
        public boolean isRead;
        @NonNull public String payload = "";
    }

    // A call's messages are told apart only by orderIndex within each userId and callId pair.
    @Entity(tableName = "call_messages", primaryKeys = {"userId", "callId", "orderIndex"})
    public static class CallMessageRow {
        public long userId;
        @NonNull public String callId = "";
        public int orderIndex;
        @NonNull public String payload = "";
    }
}
