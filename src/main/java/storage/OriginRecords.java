package storage;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Which origin owns a user's receipts that carry no receipt-origins snapshot of their own: the first
 * origin that asks claims them, inside the caller's transaction.
 */
public final class OriginRecords {
    public static String currentOrigin(SupportSQLiteDatabase db, long userId, String originHash) {
        try (Cursor cursor = db.query("SELECT payload FROM business_snapshots WHERE scope='receipt-origin-owner' AND requestKey=?",
                new Object[]{String.valueOf(userId)})) {
            if (cursor.moveToFirst()) return cursor.getString(0);
        }
        db.execSQL("INSERT INTO business_snapshots(scope, requestKey, payload, cachedAt) VALUES('receipt-origin-owner', ?, ?, ?)",
                new Object[]{String.valueOf(userId), originHash, System.currentTimeMillis()});
        return originHash;
    }
}
