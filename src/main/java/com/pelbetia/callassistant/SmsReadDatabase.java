/*
 * Stores SMS read metadata in SQLite, one row per message id within a named scope, with the thread
 * id and the receive time in milliseconds. replaceReadMetadata swaps a scope's whole row set
 * inside one transaction: all new rows are committed, or the old rows stay. onUpgrade does
 * nothing, so raising the version keeps the existing table unchanged.
 */
package com.pelbetia.callassistant;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;

import checks.Preconditions;
import text.StringUtils;

public final class SmsReadDatabase extends SQLiteOpenHelper {
    /**
     * Each list entry must be a Map with sms_id and thread_id as non-blank Strings and
     * received_at_ms as a non-negative Number. An empty list just deletes the scope's rows.
     */
    public final void replaceReadMetadata(String scope, ArrayList list) {
        Preconditions.checkNotNullParameter(scope, "scope");
        // A blank scope is rejected before the database is opened, so no rows are deleted.
        if (StringUtils.isBlank(scope)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            // Rows are deleted first and then inserted, so a message missing from the new list
            // disappears from the scope.
            writableDatabase.delete("sms_read_metadata", "scope = ?", new String[]{scope});
            int size = list.size();
            int i = 0;
            while (i < size) {
                Object item = list.get(i);
                i++;
                Map map = (Map) item;
                Object smsIdValue = map.get("sms_id");
                String messageId = smsIdValue instanceof String ? (String) smsIdValue : null;
                Object threadIdValue = map.get("thread_id");
                String threadId = threadIdValue instanceof String ? (String) threadIdValue : null;
                Object receivedAtValue = map.get("received_at_ms");
                // Any Number type is accepted and widened to long; for example an Integer 1500 is
                // stored as 1500L. A String value fails the check below.
                Number number = receivedAtValue instanceof Number ? (Number) receivedAtValue : null;
                Long receivedAt = number != null ? Long.valueOf(number.longValue()) : null;
                // One bad entry throws before setTransactionSuccessful, so endTransaction rolls
                // back the whole replacement, including the delete.
                if (messageId == null || StringUtils.isBlank(messageId) || threadId == null || StringUtils.isBlank(threadId) || receivedAt == null || receivedAt.longValue() < 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("scope", scope);
                contentValues.put("message_id", messageId);
                contentValues.put("thread_id", threadId);
                contentValues.put("received_at_ms", receivedAt);
                Unit unit = Unit.INSTANCE;
                // A repeated sms_id within one list breaks the (scope, message_id) primary key,
                // and insertOrThrow then rolls back everything as well.
                writableDatabase.insertOrThrow("sms_read_metadata", null, contentValues);
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Preconditions.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE sms_read_metadata (scope TEXT NOT NULL, message_id TEXT NOT NULL, thread_id TEXT NOT NULL, received_at_ms INTEGER NOT NULL, PRIMARY KEY(scope, message_id))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int i, int i2) {
        Preconditions.checkNotNullParameter(db, "db");
    }

    public SmsReadDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
