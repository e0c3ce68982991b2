/*
 * Function0 run for its side effect on a BusinessCache. The task first runs a LocalApiRequest over
 * the given items. It then splits the key into a path and params, saves the request only when the
 * scope is enabled, and always stores the payload as the key's snapshot.
 */
package com.pelbetia.callassistant;

import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import network.BusinessCache;

import kotlin.Pair;

import org.json.JSONObject;

/** Replaces cached entries: removes the given keys, then stores the payload under the key. */
public final class ScopeTask implements Function0 {

    public final BusinessCache store;

    public final Scope scope;

    public final List items;

    public final String key;

    public final JSONObject payload;

    public ScopeTask(BusinessCache store, Scope scope, List items, String key, JSONObject payload) {
        this.store = store;
        this.scope = scope;
        this.items = items;
        this.key = key;
        this.payload = payload;
    }

    @Override
    public Object invoke() {
        // Runs before anything is written, so the new payload is saved only after this step.
        store.runTask(new LocalApiRequest(items, store, scope, 1));
        // The key is split back into path and params.
        Pair parsed = BusinessCache.parseRequest(key);
        String path = (String) parsed.getFirst();
        JSONObject params = (JSONObject) parsed.getSecond();
        // saveRequest depends on the scope being enabled, while putSnapshot below runs either way.
        if (store.isEnabled(scope)) {
            store.saveRequest(scope, path, params, payload);
        }
        store.putSnapshot(scope, key, payload);
        // Function0 needs a return value, so Unit is returned.
        return Unit.INSTANCE;
    }
}
