package com.pelbetia.callassistant;

import io.flutter.plugin.common.MethodChannel.Result;

/** 回投方法调用结果。 */
public final class DispatchTask implements Runnable {

    public final Result callback;

    public final int mode;

    public final Object value;

    public DispatchTask(Result callback, int mode) {
        this(callback, mode, null);
    }

    public DispatchTask(Result callback, int mode, Object value) {
        this.mode = mode;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        // Mode 0 reports a database error that says old data was kept. Every other mode reports
        // success with the value, null unless one was given.
        switch (mode) {
            case 0:
            // 数据库操作失败
            String instruction = "本地数据库操作失败，旧数据已保留";
            this.callback.error("database", instruction, null);
            return;
            case 1:
            this.callback.success(null);
            return;
            default:
            this.callback.success(value);
        }
    }
}
