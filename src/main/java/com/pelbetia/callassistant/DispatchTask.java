package com.pelbetia.callassistant;

import channel.MethodResult;

/** 回投方法调用结果。 */
public final class DispatchTask implements Runnable {

    public final MethodResult callback;

    public final int mode;

    public DispatchTask(MethodResult callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Mode 0 reports a database error that says old data was kept. Every other mode reports
        // success with a null value.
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
            this.callback.success(null);
        }
    }
}
