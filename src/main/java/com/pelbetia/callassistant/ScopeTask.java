package com.pelbetia.callassistant;

import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import network.BusinessCache;

import kotlin.Pair;

import org.json.JSONObject;

/** 提交请求、按需补发待补交回执并完成队列项。 */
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

    /**
     * The request is submitted first. Pending receipts are sent before complete, so the queue item
     * finishes last.
     */
    @Override
    public Object invoke() {
        List requests = this.items;
        BusinessCache store = this.store;
        Scope scope = this.scope;
        store.runTask(new LocalApiRequest(requests, store, scope, 1));
        String key = this.key;
        // The key is split back into origin and body for the pending send.
        Pair parsed = BusinessCache.parseRequest(key);
        String origin = (String) parsed.getFirst();
        JSONObject body = (JSONObject) parsed.getSecond();
        if (store.isEnabled(scope)) {
            store.saveRequest(scope, origin, body, payload);
        }
        store.putSnapshot(scope, key, payload);
        return Unit.INSTANCE;
    }
}
