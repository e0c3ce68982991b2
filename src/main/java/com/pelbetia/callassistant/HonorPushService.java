/*
 * Receives Honor push callbacks: message data goes to AssistantUtils.handlePushData, passing null
 * when the message itself is null, and each new token is saved under the "honor" key.
 */
package com.pelbetia.callassistant;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

/** 荣耀 Push 服务入口。 */
public final class HonorPushService extends HonorMessageService {

    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {
        String data = null;
        if (msg != null) {
            data = msg.getData();
        }
        AssistantUtils.handlePushData(this, data);
    }

    @Override
    public void onNewToken(String token) {
        VendorPushManager.saveToken(this, "honor", token);
    }
}
