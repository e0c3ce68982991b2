/*
 * Receives Huawei push callbacks: message data goes to AssistantUtils.handlePushData, passing null
 * when the message itself is null, and each new token is saved under the "huawei" key.
 */
package com.pelbetia.callassistant;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

/** 华为 Push 服务入口。 */
public final class HuaweiPushService extends HmsMessageService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String data = null;
        if (message != null) {
            data = message.getData();
        }
        AssistantUtils.handlePushData(this, data);
    }

    @Override
    public void onNewToken(String token) {
        VendorPushManager.saveToken(this, "huawei", token);
    }
}
