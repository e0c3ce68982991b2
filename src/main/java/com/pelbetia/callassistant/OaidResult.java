/*
 * Forwards both outcomes of the OAID lookup to AndroidOaidAdapter.getOaidFinish with the same
 * shared flag, adapter and callback. A completed lookup passes its string and an error passes
 * null.
 */
package com.pelbetia.callassistant;

import com.github.gzuliyujiang.oaid.IGetter;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;

/** The OAID library's answer, handed to the adapter's once-only result path; an error gives null. */
public final class OaidResult implements IGetter {
    private final AtomicBoolean done;
    private final AndroidOaidAdapter adapter;
    private final Function1 callback;

    public OaidResult(AtomicBoolean done, AndroidOaidAdapter adapter, Function1 callback) {
        this.done = done;
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public void onOAIDGetComplete(String result) {
        AndroidOaidAdapter.getOaidFinish(done, adapter, callback, result);
    }

    @Override
    public void onOAIDGetError(Exception error) {
        // The exception is dropped, so the callback sees only null.
        AndroidOaidAdapter.getOaidFinish(done, adapter, callback, null);
    }
}
