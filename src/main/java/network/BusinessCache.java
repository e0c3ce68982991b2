package network;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.pelbetia.callassistant.InterceptionStore;
import com.pelbetia.callassistant.NativeCredentials;
import com.pelbetia.callassistant.NativeRuntimeManager;
import com.pelbetia.callassistant.Scope;
import com.pelbetia.callassistant.storage.LegacyDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.OriginUtils;

/**
 * The local business cache behind the Flutter UI's database channel: snapshots of server answers per
 * scope and request key ({@code path?{params}}), and, for the signed-in scope, the number rules,
 * interception records and calls those answers held.
 */
public final class BusinessCache {
    public final Context context;
    public final Map<String, Object> extras = new HashMap<>();
    private final LegacyDatabase owner;

    public BusinessCache(Context context) {
        this.context = context.getApplicationContext();
        this.owner = NativeRuntimeManager.INSTANCE.getDatabase(this.context);
    }

    public SupportSQLiteDatabase getDatabase() {
        return owner.getOpenHelper().getWritableDatabase();
    }

    /** Runs {@code task} in one transaction and returns its result. */
    public Object runTask(Function0<?> task) {
        return owner.runInTransaction(task::invoke);
    }

    /** Each row as a JSON object of its columns. */
    public List<JSONObject> query(String sql, Object... args) {
        List<JSONObject> rows = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(sql, args)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (String column : cursor.getColumnNames()) row.put(column, InterceptionStore.readColumnValue(cursor, column));
                rows.add(row);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public List<String> listKeys(Scope scope) {
        List<String> keys = new ArrayList<>();
        for (JSONObject row : query("SELECT requestKey FROM business_snapshots WHERE scope=? ORDER BY requestKey", scope.key())) {
            keys.add(row.optString("requestKey"));
        }
        return keys;
    }

    /** Splits {@code path?{params}} into the path and its parameters (empty without a '?'). */
    public static Pair<String, JSONObject> parseRequest(String key) {
        int mark = key.indexOf('?');
        try {
            return new Pair<>(mark < 0 ? key : key.substring(0, mark), mark < 0 ? new JSONObject() : new JSONObject(key.substring(mark + 1)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The tables hold one user's rows by user id alone, so they serve only the signed-in scope. */
    public boolean isEnabled(Scope scope) {
        NativeCredentials session = NativeRuntimeManager.INSTANCE.getSession(context);
        return session != null && scope.equals(new Scope(OriginUtils.normalizeOrigin(session.origin), Long.parseLong(session.account)));
    }

    public void putSnapshot(Scope scope, String key, JSONObject payload) {
        getDatabase().execSQL("INSERT OR REPLACE INTO business_snapshots(scope, requestKey, payload, cachedAt) VALUES(?, ?, ?, ?)",
                new Object[]{scope.key(), key, payload.toString(), System.currentTimeMillis()});
    }

    /** Drops the scope's snapshots of {@code path} and of the paths below it. */
    public static void invalidatePath(BusinessCache store, Scope scope, String path) {
        for (String key : store.listKeys(scope)) {
            String keyPath = parseRequest(key).getFirst();
            if (keyPath.equals(path) || keyPath.startsWith(path + "/")) {
                store.getDatabase().execSQL("DELETE FROM business_snapshots WHERE scope=? AND requestKey=?", new Object[]{scope.key(), key});
            }
        }
    }

    public void updateCounter(String cacheKey, long userId, long total) {
        getDatabase().execSQL("INSERT OR REPLACE INTO spam_interception_cache_state(userId, cacheKey, total) VALUES(?, ?, ?)",
                new Object[]{userId, cacheKey, total});
    }

    public void upsertCallRecord(long userId, JSONObject call) throws JSONException {
        JSONObject row = new JSONObject(call.toString());
        row.remove("messages");
        getDatabase().execSQL("INSERT OR REPLACE INTO call_records(userId, id, startedAt, isRead, payload) VALUES(?, ?, ?, ?, ?)",
                new Object[]{userId, call.getString("id"), call.optString("started_at"), call.optBoolean("is_read") ? 1 : 0, row.toString()});
    }

    /** Keeps what a server answer for {@code path} holds in the scope's tables, where it has a table. */
    public void saveRequest(Scope scope, String path, JSONObject params, JSONObject payload) {
        try {
            save(scope.userId, path, params, payload);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void save(long userId, String path, JSONObject params, JSONObject payload) throws JSONException {
        SupportSQLiteDatabase db = getDatabase();
        JSONArray items = payload.optJSONArray("items");
        if (path.equals("/api/me/spam-interception/settings")) {
            context.getSharedPreferences("callassistant_prefs", Context.MODE_PRIVATE).edit().putInt("spam_interception_cache_user_id", (int) userId)
                    .putString("spam_interception_cache_settings", payload.toString()).commit();
        } else if (path.equals("/api/me/spam-interception/number-rules") && items != null && params.length() == 1 && params.has("list_type")) {
            String listType = params.getString("list_type");
            db.execSQL("DELETE FROM spam_number_rules WHERE userId=? AND listType=?", new Object[]{userId, listType});
            for (int i = 0; i < items.length(); i++) {
                JSONObject rule = items.getJSONObject(i);
                db.execSQL("INSERT OR REPLACE INTO spam_number_rules(userId, listType, id, sortOrder, payload) VALUES(?, ?, ?, ?, ?)",
                        new Object[]{userId, listType, rule.getString("id"), i, rule.toString()});
            }
            updateCounter(listType, userId, payload.optLong("total", items.length()));
        } else if (path.equals("/api/me/spam-interception/records") && items != null) {
            int offset = Math.max(0, params.optInt("offset", 0));
            for (int i = 0; i < items.length(); i++) {
                db.execSQL("INSERT OR REPLACE INTO spam_interception_records(userId, sortOrder, payload) VALUES(?, ?, ?)",
                        new Object[]{userId, offset + i, items.getJSONObject(i).toString()});
            }
            updateCounter("records", userId, payload.optLong("total", offset + items.length()));
        } else if (path.equals("/api/me/calls") && items != null) {
            for (int i = 0; i < items.length(); i++) upsertCallRecord(userId, items.getJSONObject(i));
        } else if (Pattern.matches("^/api/me/calls/[^/]+(/messages)?$", path)) {
            String callId = path.substring("/api/me/calls/".length()).replaceFirst("/messages$", "");
            if (!path.endsWith("/messages")) upsertCallRecord(userId, payload);
            JSONArray messages = path.endsWith("/messages") ? items : payload.optJSONArray("messages");
            if (messages != null) {
                db.execSQL("DELETE FROM call_messages WHERE userId=? AND callId=?", new Object[]{userId, callId});
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    db.execSQL("INSERT OR REPLACE INTO call_messages(userId, callId, orderIndex, payload) VALUES(?, ?, ?, ?)",
                            new Object[]{userId, callId, message.optInt("order_index", i), message.toString()});
                }
            }
        }
    }

    public JSONObject toRecordJson(JSONObject row, boolean isRule) throws JSONException {
        return new JSONObject(row.getString("payload"));
    }

    public JSONObject toCallJson(JSONObject row) throws JSONException {
        return new JSONObject(row.getString("payload")).put("is_read", ((Number) row.get("isRead")).intValue() != 0);
    }

    public static JSONObject mergeMessage(JSONObject row, Map<String, Object> extras) throws JSONException {
        JSONObject message = new JSONObject(row.getString("payload"));
        for (Iterator<Map.Entry<String, Object>> it = extras.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            message.put(entry.getKey(), entry.getValue());
        }
        return message;
    }
}
