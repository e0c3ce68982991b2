/*
 * Honor push service that logs incoming data messages and stores every new push token with the
 * device id. It stores them through the repository that Hilt injects before callbacks run.
 */
package com.pelbetia.callassistant.push.honor

import logging.AppLogger
import util.DeviceInfo
import repository.PushTokenRepository
import com.hihonor.push.sdk.HonorPushDataMsg
import javax.inject.Inject

/**
 * Hilt injects pushTokenRepository before callbacks run, through its Hilt_ base class.
 */
class CallAssistantHonorPushService : Hilt_CallAssistantHonorPushService() {

    @Inject

    lateinit var pushTokenRepository: PushTokenRepository

    override fun onMessageReceived(msg: HonorPushDataMsg?) {
        super.onMessageReceived(msg)
        AppLogger.log("Honor Push 收到消息: id=${msg?.msgId}, type=${msg?.type}")
    }

    override fun onNewToken(pushToken: String?) {
        super.onNewToken(pushToken)
        // A null token is saved as an empty string rather than skipped.
        pushTokenRepository.savePushToken(
            deviceToken = pushToken.orEmpty(),
            deviceId = DeviceInfo.deviceId()
        )
    }

    companion object {
        private const val TAG = "CallAssistantHonorPushService"
    }
}
