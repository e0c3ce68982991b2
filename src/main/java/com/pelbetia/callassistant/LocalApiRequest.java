/*
 * Runs one of three cache jobs chosen by kind, with the three untyped constructor slots cast
 * differently for each kind. Kind 0 posts a PendingCallback built from an overlay, a window
 * manager and a context to the main handler. Kind 1 takes a list of request keys, a BusinessCache
 * and a Scope, and deletes stored data for those keys. Any other kind answers one request key from
 * the cache. It first tries a fresh snapshot, then, when the cache is enabled for the scope,
 * rebuilds a response from local tables or preferences for the settings, number-rules, records,
 * calls and single-call paths. It returns null whenever local data cannot answer the request
 * exactly.
 */
package com.pelbetia.callassistant;

import app.ruling.channel.PendingCallback;
import network.BusinessCache;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deferred job invoked through Function0.invoke. The types of first, second and third depend on
 * kind, so a mismatched slot fails with a ClassCastException only when invoke runs.
 */
public final class LocalApiRequest implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public LocalApiRequest(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    CallOverlay callOverlay = (CallOverlay) this.first;
                    // Only posts the callback; it runs later on the main handler's thread while
                    // invoke returns Unit at once.
                    IncomingCallState.mainHandler.post(new PendingCallback(callOverlay, (WindowManager) this.second, (Context) this.third, 8));
                    return Unit.INSTANCE;
                }
                case 1: {
                    List requestKeys = (List) this.first;
                    BusinessCache cache = (BusinessCache) this.second;
                    Scope scope = (Scope) this.third;
                    // For each request key, its business snapshot is always deleted. A
                    // number-rules request whose only parameter is list_type also clears the
                    // cached rules and cache state for that list, but only when the cache is
                    // enabled for the scope.
                    Iterator iterator = requestKeys.iterator();
                    while (true) {
                        // Reset on every pass so that a rules match for one key never carries over
                        // to the next key.
                        Pair rulesRequest = null;
                        if (iterator.hasNext()) {
                            String requestKey = (String) iterator.next();
                            // parseRequest splits the key into a path and a JSON object of
                            // parameters; the check below requires exactly one parameter, and it
                            // must be list_type.
                            Pair parsed = BusinessCache.parseRequest(requestKey);
                            String path = (String) parsed.getFirst();
                            JSONObject params = (JSONObject) parsed.getSecond();
                            if (Intrinsics.areEqual(path, "/api/me/spam-interception/number-rules") && params.length() == 1 && params.has("list_type")) {
                                rulesRequest = parsed;
                            }
                            if (rulesRequest != null) {
                                long userId = scope.userId;
                                if (cache.isEnabled(scope)) {
                                    String listType = params.getString("list_type");
                                    // Rule rows and the cache-state row are both keyed by list
                                    // type. Once the state row is gone, the lookup branch finds no
                                    // cache state for that list and returns null until the list is
                                    // stored again.
                                    cache.getDatabase().execSQL("DELETE FROM spam_number_rules WHERE userId=? AND listType=?", new Object[]{userId, listType});
                                    cache.getDatabase().execSQL("DELETE FROM spam_interception_cache_state WHERE userId=? AND cacheKey=?", new Object[]{userId, listType});
                                }
                            }
                            // Runs for every key, whether or not the cache is enabled. It is bound
                            // to scope.key(), the same value the lookup branch uses to read
                            // snapshots.
                            cache.getDatabase().execSQL("DELETE FROM business_snapshots WHERE scope=? AND requestKey=?", new Object[]{scope.key(), requestKey});
                        } else {
                            return Unit.INSTANCE;
                        }
                    }
                }
                default: {
                    BusinessCache cache = (BusinessCache) this.first;
                    Scope scope = (Scope) this.second;
                    String requestKey = (String) this.third;
                    // firstOrNull gives null when no snapshot row exists for this scope and
                    // request key.
                    JSONObject cached = (JSONObject) CollectionsKt.firstOrNull(cache.query("SELECT payload, cachedAt FROM business_snapshots WHERE scope=? AND requestKey=?", scope.key(), requestKey));
                    // Stored snapshots are used for up to 30 days.
                    if (cached != null && System.currentTimeMillis() - cached.getLong("cachedAt") <= 2592000000L) {
                        // The payload is stored as JSON text and parsed into a new object on each
                        // call.
                        return new JSONObject(cached.getString("payload"));
                    }
                    // With a missing or stale snapshot and a disabled cache, the answer is null;
                    // none of the table lookups below are tried.
                    if (!cache.isEnabled(scope)) {
                        return null;
                    }
                    Pair parsed = BusinessCache.parseRequest(requestKey);
                    String path = (String) parsed.getFirst();
                    JSONObject params = (JSONObject) parsed.getSecond();
                    // limit defaults to 30 and is clamped to 1..1000, e.g. limit=0 becomes 1 and
                    // limit=5000 becomes 1000; a negative offset is raised to 0 just below.
                    int limit = RangesKt.coerceIn(params.optInt("limit", 30), 1, 1000);
                    int offset = params.optInt("offset", 0);
                    if (offset < 0) {
                        offset = 0;
                    }
                    long userId = scope.userId;
                    if (Intrinsics.areEqual(path, "/api/me/spam-interception/settings")) {
                        // Settings come from shared preferences, not SQL, and are used only when
                        // they were stored for this same user id; -1 is returned when no user id
                        // is stored.
                        SharedPreferences sharedPreferences = ((Context) cache.context).getSharedPreferences("callassistant_prefs", Context.MODE_PRIVATE);
                        if (sharedPreferences.getInt("spam_interception_cache_user_id", -1) != userId) {
                            return null;
                        }
                        String settingsJson = sharedPreferences.getString("spam_interception_cache_settings", null);
                        if (settingsJson == null) {
                            return null;
                        }
                        return new JSONObject(settingsJson);
                    }
                    if (Intrinsics.areEqual(path, "/api/me/spam-interception/number-rules")) {
                        String listType = params.optString("list_type");
                        // Only blacklist and whitelist are served. A missing list_type gives an
                        // empty string from optString and therefore null.
                        if (!CollectionsKt.listOf(new String[]{"blacklist", "whitelist"}).contains(listType)) {
                            return null;
                        }
                        // No cache-state row means the list was never stored or was cleared, so
                        // the result is null rather than an empty list.
                        JSONObject cacheState = (JSONObject) CollectionsKt.firstOrNull(cache.query("SELECT total FROM spam_interception_cache_state WHERE userId=? AND cacheKey=?", Long.valueOf(userId), listType));
                        if (cacheState == null) {
                            return null;
                        }
                        // A count-only probe (raw limit 1 at offset 0) is answered from the stored
                        // total with an empty items array, without reading any rules.
                        if (params.optInt("limit") == 1 && offset == 0) {
                            return new JSONObject().put("total", cacheState.getLong("total")).put("items", new JSONArray());
                        }
                        Iterator keys = params.keys();
                        Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
                        Iterator keyIterator = SequencesKt.asSequence(keys).iterator();
                        // Any parameter other than list_type makes the request unanswerable and
                        // returns null on the first such key. The rules are loaded only after
                        // every key passes.
                        while (true) {
                            if (!keyIterator.hasNext()) {
                                // Reached only when list_type is the sole parameter, so the whole
                                // list is returned in sortOrder, id order. Here total is the
                                // number of rows read, not the stored total.
                                List rules = cache.query("SELECT * FROM spam_number_rules WHERE userId=? AND listType=? ORDER BY sortOrder, id", Long.valueOf(userId), listType);
                                JSONObject result = new JSONObject().put("total", rules.size());
                                ArrayList items = new ArrayList(rules.size());
                                Iterator rowIterator = rules.listIterator(0);
                                while (rowIterator.hasNext()) {
                                    items.add(cache.toRecordJson((JSONObject) rowIterator.next(), true));
                                }
                                return result.put("items", new JSONArray(items));
                            }
                            if (!Intrinsics.areEqual(keyIterator.next(), "list_type")) {
                                return null;
                            }
                        }
                    } else if (Intrinsics.areEqual(path, "/api/me/spam-interception/records")) {
                        Iterator keys = params.keys();
                        Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
                        Iterator keyIterator = SequencesKt.asSequence(keys).iterator();
                        // Each key must be scope, limit or offset; the first other key ends the
                        // loop and falls through to the null return after it.
                        do {
                            if (!keyIterator.hasNext()) {
                                // If scope is present it must be exactly "all"; an absent scope is
                                // accepted.
                                if (params.has("scope")) {
                                    String scopeValue = params.optString("scope");
                                    if (!Intrinsics.areEqual(scopeValue, "all")) {
                                        return null;
                                    }
                                }
                                // The records cache state uses the fixed cacheKey 'records'
                                // instead of a list type.
                                JSONObject cacheState = (JSONObject) CollectionsKt.firstOrNull(cache.query("SELECT total FROM spam_interception_cache_state WHERE userId=? AND cacheKey='records'", Long.valueOf(userId)));
                                if (cacheState == null) {
                                    return null;
                                }
                                // Selects the page by the sortOrder range [offset, offset + limit)
                                // rather than by SQL LIMIT/OFFSET, e.g. offset 20 and limit 30
                                // read sortOrder 20 through 49.
                                List records = cache.query("SELECT * FROM spam_interception_records WHERE userId=? AND sortOrder>=? AND sortOrder<? ORDER BY sortOrder", Long.valueOf(userId), Integer.valueOf(offset), Integer.valueOf(offset + limit));
                                // The page must hold as many rows as the stored total allows. With
                                // total 45, offset 20 and limit 30, it needs min(30, 25) = 25
                                // rows, and fewer gives null. An offset past the total needs 0
                                // rows.
                                if (records.size() >= Math.min(limit, Math.max(0L, cacheState.getLong("total") - offset))) {
                                    // The cached page is only used when its sort orders are contiguous from the offset.
                                    Iterator indexedItems = CollectionsKt.withIndex(records).iterator();
                                    while (true) {
                                        if (indexedItems.hasNext()) {
                                            IndexedValue indexedValue = (IndexedValue) indexedItems.next();
                                            // With offset 20, the row at index 3 must have
                                            // sortOrder 23, otherwise the result is null.
                                            if (((JSONObject) indexedValue.getValue()).getInt("sortOrder") != indexedValue.getIndex() + offset) {
                                                return null;
                                            }
                                        } else {
                                            // Unlike number-rules, total here is the stored total
                                            // from the cache state, not the size of the page.
                                            JSONObject result = new JSONObject().put("total", cacheState.getLong("total"));
                                            ArrayList items = new ArrayList(records.size());
                                            Iterator rowIterator = records.listIterator(0);
                                            while (rowIterator.hasNext()) {
                                                items.add(cache.toRecordJson((JSONObject) rowIterator.next(), false));
                                            }
                                            return result.put("items", new JSONArray(items));
                                        }
                                    }
                                } else {
                                    return null;
                                }
                            }
                        } while (CollectionsKt.listOf(new String[]{"scope", "limit", "offset"}).contains((String) keyIterator.next()));
                        return null;
                    } else if (Intrinsics.areEqual(path, "/api/me/calls")) {
                        // Any snapshot stored under the scope key prefixed with legacy-lists: for
                        // this path stops the local call list, and the result is null.
                        if (!cache.query("SELECT 1 FROM business_snapshots WHERE scope=? AND requestKey=?", "legacy-lists:" + scope.key(), path).isEmpty()) {
                            return null;
                        }
                        Iterator keys = params.keys();
                        Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
                        Iterator keyIterator = SequencesKt.asSequence(keys).iterator();
                        do {
                            if (!keyIterator.hasNext()) {
                                // COUNT(*) always yields exactly one row, so first() finds it. A
                                // total of 0 gives null rather than an empty page.
                                long total = ((JSONObject) CollectionsKt.first(cache.query("SELECT COUNT(*) AS total FROM call_records WHERE userId=?", Long.valueOf(userId)))).getLong("total");
                                if (total == 0) {
                                    return null;
                                }
                                JSONObject result = new JSONObject().put("total", total);
                                // Uses the clamped limit and offset directly in SQL, newest calls
                                // first by startedAt.
                                List calls = cache.query("SELECT * FROM call_records WHERE userId=? ORDER BY startedAt DESC LIMIT ? OFFSET ?", Long.valueOf(userId), Integer.valueOf(limit), Integer.valueOf(offset));
                                ArrayList items = new ArrayList(calls.size());
                                Iterator rowIterator = calls.listIterator(0);
                                while (rowIterator.hasNext()) {
                                    items.add(cache.toCallJson((JSONObject) rowIterator.next()));
                                }
                                return result.put("items", new JSONArray(items));
                            }
                        } while (CollectionsKt.listOf(new String[]{"limit", "offset", "include_pending_summary"}).contains((String) keyIterator.next()));
                        return null;
                    } else {
                        // Matches /api/me/calls/{id} and /api/me/calls/{id}/messages. The id is
                        // the segment after /api/me/calls/, URL-decoded as UTF-8.
                        Pattern pattern = Pattern.compile("^/api/me/calls/[^/]+(/messages)?$");
                        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                        Intrinsics.checkNotNullParameter(path, "input");
                        if (pattern.matcher(path).matches()) {
                            // E.g. /api/me/calls/abc%20x/messages loses its suffix to become
                            // /api/me/calls/abc%20x. The part after the last slash, abc%20x, then
                            // decodes to "abc x".
                            String callPath = StringsKt.removeSuffix(path, "/messages");
                            String callId = URLDecoder.decode(StringsKt.substringAfterLast(callPath, '/', callPath), "UTF-8");
                            // The call must exist for this user, otherwise the result is null,
                            // even for the /messages form.
                            JSONObject call = (JSONObject) CollectionsKt.firstOrNull(cache.query("SELECT * FROM call_records WHERE userId=? AND id=?", Long.valueOf(userId), callId));
                            if (call == null) {
                                return null;
                            }
                            List messages = cache.query("SELECT * FROM call_messages WHERE userId=? AND callId=? ORDER BY orderIndex", Long.valueOf(userId), callId);
                            ArrayList items = new ArrayList(messages.size());
                            Iterator rowIterator = messages.listIterator(0);
                            while (rowIterator.hasNext()) {
                                JSONObject message = (JSONObject) rowIterator.next();
                                // Each message is merged with cache.extras, and the orderIndex
                                // column is added as order_index.
                                items.add(BusinessCache.mergeMessage(message, (Map) cache.extras).put("order_index", message.getInt("orderIndex")));
                            }
                            JSONArray messageArray = new JSONArray(items);
                            // The /messages form returns only the message items; the bare call
                            // path returns the call JSON with the messages embedded.
                            if (path.endsWith("/messages")) {
                                return new JSONObject().put("items", messageArray);
                            }
                            return cache.toCallJson(call).put("messages", messageArray);
                        }
                        return null;
                    }
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the outer throw only satisfies the compiler. Callers
            // receive the original throwable, not a wrapper.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves unchanged.
        throw (T) thrown;
    }
}
