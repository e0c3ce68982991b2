/*
 * Runs one of two jobs selected by mode. Mode 0 hands a proxied backend request, with its
 * MethodCall and Result, to the owner's executor as a BackendProxyTask. Any other mode takes a
 * response row and patches the local BusinessCache according to the request path and method. Both
 * jobs run from invoke, which casts the shared Object slots back to the types their constructor
 * stored. Mode 1 stops early when the row's ok is false. Otherwise it picks a branch by path:
 * deleting spam records, spam settings, a single call (plain, read or summary), or the call
 * whitelist.
 */
package com.pelbetia.callassistant;

import network.BusinessCache;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.net.URLDecoder;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiRequestTask implements Function0 {

    /**
     * What each slot holds depends on mode: in mode 0, input, session, store and fallback hold the
     * DeviceBridge, NativeCredentials, MethodCall and Result; in mode 1 they hold the response
     * row, Scope, BusinessCache and seed JSONObject.
     */
    public final Object input;
    public final Object session;
    public final Object store;
    public final String path;
    public final String method;
    public final Object fallback;
    /**
     * Only 0 selects the proxy path; invoke sends every other value to the cache path.
     */
    public final int mode;

    /** mode=0：在后台线程执行接口代理请求。 */
    public ApiRequestTask(DeviceBridge owner, NativeCredentials session, MethodCall request,
                          String path, String method, Result result) {
        this.mode = 0;
        this.input = owner;
        this.session = session;
        this.store = request;
        this.path = path;
        this.method = method;
        this.fallback = result;
    }

    /** mode=1：请求成功后同步本地缓存。 */
    public ApiRequestTask(JSONObject input, Scope session, String path, String method,
                          BusinessCache store, JSONObject fallback) {
        this.mode = 1;
        this.input = input;
        this.session = session;
        this.path = path;
        this.method = method;
        this.store = store;
        this.fallback = fallback;
    }

    @Override
    public Object invoke() {
        try {
            switch (this.mode) {
                case 0: {
                    DeviceBridge owner = (DeviceBridge) input;
                    NativeCredentials session = (NativeCredentials) this.session;
                    MethodCall request = (MethodCall) store;
                    Result result = (Result) fallback;
                    // invoke returns as soon as the task is queued and never writes to result
                    // itself.
                    owner.executor.execute(new BackendProxyTask(owner, session, request, this.path, this.method, result));
                    return Unit.INSTANCE;
                }
                default: {
                    JSONObject row = (JSONObject) input;
                    Scope session = (Scope) this.session;
                    BusinessCache store = (BusinessCache) this.store;
                    JSONObject seeds = (JSONObject) this.fallback;
                    // Only an explicit ok of false skips syncing; a missing ok or any other value
                    // goes on.
                    if (Intrinsics.areEqual(row.opt("ok"), Boolean.FALSE)) {
                        return Unit.INSTANCE;
                    }
                    long scope = session.userId;
                    // Only a DELETE of the records path clears them; other methods on that path
                    // fall through to the call-path regex, which does not match, so nothing is
                    // synced.
                    if (path.equals("/api/me/spam-interception/records") && method.equals("DELETE")) {
                        BusinessCache.invalidatePath(store, session, "/api/me/spam-interception/records");
                        // Table rows and the records counter change only while the store is
                        // enabled for this session; the snapshot below is written in either case.
                        if (store.isEnabled(session)) {
                            store.getDatabase()
                                    .execSQL("DELETE FROM spam_interception_records WHERE userId=?",
                                            new Object[] { scope });
                            // Resets this user's records counter to zero along with the deleted
                            // rows.
                            store.updateCounter("records", scope, 0L);
                        }
                        JSONObject data = new JSONObject()
                                .put("total", 0)
                                .put("items", new JSONArray());
                        // Stores an empty first page (total 0, no items) under the request key
                        // with scope all, limit 30 and offset 0.
                        store.putSnapshot(session,
                                "/api/me/spam-interception/records?{\"scope\":\"all\",\"limit\":30,\"offset\":0}",
                                data);
                    } else if (path.equals("/api/me/spam-interception/settings")) {
                        BusinessCache.invalidatePath(store, session, "/api/me/spam-interception/settings");
                        // Parsing the row's text gives a separate copy, so adding enabled leaves
                        // row unchanged.
                        JSONObject updated = new JSONObject(row.toString());
                        Object enabled = row.opt("enabled");
                        // opt returns null only when the key is absent; if neither row nor seeds
                        // has enabled, put with null removes the key instead of storing a null.
                        if (enabled == null) {
                            enabled = seeds != null ? seeds.opt("enabled") : null;
                        }
                        updated.put("enabled", enabled);
                        if (store.isEnabled(session)) {
                            // Saved with an empty parameter object, and the snapshot key below
                            // likewise ends in {}.
                            store.saveRequest(session, "/api/me/spam-interception/settings", new JSONObject(), updated);
                        }
                        store.putSnapshot(session, "/api/me/spam-interception/settings?{}", updated);
                    } else {
                        // Matches a single call path with an optional read or summary suffix, e.g.
                        // /api/me/calls/7/summary, but not /api/me/calls or /api/me/calls/7/notes.
                        Pattern pattern = Pattern.compile("^/api/me/calls/[^/]+(/read|/summary)?$");
                        if (pattern.matcher(path).matches()) {
                            // Strips the suffix, then takes the last segment and URL-decodes it:
                            // /api/me/calls/a%20b/read gives a%20b, then the id "a b"; a plus sign
                            // also decodes to a space.
                            String encodedTail = StringsKt.substringAfterLast(path.replaceFirst("/(read|summary)$", ""), '/', path);
                            String id = URLDecoder.decode(encodedTail, "UTF-8");
                            // A read patches cached snapshots in place, while every other call
                            // path drops the whole /api/me/calls cache instead.
                            if (path.endsWith("/read")) {
                                // 同步把已缓存的列表和详情快照标记为已读
                                for (Object entry : store.listKeys(session)) {
                                    String key = (String) entry;
                                    String listKeyPath = (String) BusinessCache.parseRequest(key).getFirst();
                                    // Keeps only keys whose parsed path is the call list or a
                                    // single call detail; paths with a read or summary segment
                                    // fail the pattern and are skipped.
                                    if (!Intrinsics.areEqual(listKeyPath, "/api/me/calls")) {
                                        Pattern pat = Pattern.compile("^/api/me/calls/[^/]+$");
                                        if (!pat.matcher(listKeyPath).matches()) {
                                            continue;
                                        }
                                    }
                                    // first needs at least one row; an empty result throws, and
                                    // that throwable leaves invoke unchanged.
                                    JSONObject snapshotRow = (JSONObject) CollectionsKt.first(store.query(
                                            "SELECT payload FROM business_snapshots WHERE scope=? AND requestKey=?",
                                            session.key(),
                                            key));
                                    JSONObject payload = new JSONObject(snapshotRow.getString("payload"));
                                    // In a list payload every item whose id equals the decoded id
                                    // is marked read; a detail payload is marked only when its own
                                    // id matches.
                                    if (Intrinsics.areEqual(listKeyPath, "/api/me/calls")) {
                                        JSONArray itemsArr = payload.optJSONArray("items");
                                        if (itemsArr != null) {
                                            int len = itemsArr.length();

                                            for (int i = 0; i < len; i++) {
                                                JSONObject item = itemsArr.getJSONObject(i);
                                                if (Intrinsics.areEqual(item.optString("id"), id)) {
                                                    item.put("is_read", true);
                                                }
                                            }
                                        }
                                    } else if (Intrinsics.areEqual(payload.optString("id"), id)) {
                                        payload.put("is_read", true);
                                    }

                                    // Every kept snapshot is written back, whether or not any item
                                    // matched.
                                    store.getDatabase().execSQL(
                                            "UPDATE business_snapshots SET payload=? WHERE scope=? AND requestKey=?",
                                            new Object[] { payload.toString(), session.key(), key });
                                }
                            } else {
                                BusinessCache.invalidatePath(store, session, "/api/me/calls");
                            }

                            if (store.isEnabled(session)) {
                                // DELETE is tested first, so a DELETE on the read path removes the
                                // row rather than marking it read; a summary path never deletes
                                // here.
                                if (method.equals("DELETE") && !path.endsWith("/summary")) {
                                    store.getDatabase()
                                            .execSQL(
                                                    "DELETE FROM call_records WHERE userId=? AND id=?",
                                                    new Object[] { scope, id });
                                } else if (path.endsWith("/read")) {
                                    store.getDatabase()
                                            .execSQL(
                                                    "UPDATE call_records SET isRead=1 WHERE userId=? AND id=?",
                                                    new Object[] { scope, id });
                                } else if (row.has("id")) {
                                    // Any other request updates the table only when the response
                                    // carries an id.
                                    store.upsertCallRecord(scope, row);
                                }
                            }
                        } else if (path.startsWith("/api/me/call-whitelist")) {
                            BusinessCache.invalidatePath(store, session, "/api/me/call-whitelist");
                        }
                    }

                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // 让受检异常（JSON 解析、URL 解码）原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at runtime and the original throwable is thrown;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
