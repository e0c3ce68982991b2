// Stand-in for MiPush's message.
package com.xiaomi.mipush.sdk;

public final class MiPushMessage {
    private final String messageId;

    public MiPushMessage(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
