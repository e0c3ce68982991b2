// Stand-in for Huawei HMS push's message.
package com.huawei.hms.push;

public final class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
