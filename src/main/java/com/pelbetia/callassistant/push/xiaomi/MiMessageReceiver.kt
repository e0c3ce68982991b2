/*
 * Handles Xiaomi push callbacks by logging command results and message events. After a successful
 * registration it saves the returned token with the device id. The push SDK creates this receiver,
 * not Hilt, so each save fetches the repository through a Hilt entry point on the application
 * context.
 */
package com.pelbetia.callassistant.push.xiaomi

import logging.AppLogger
import repository.PushTokenRepository
import util.DeviceInfo
import android.content.Context
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

class MiMessageReceiver : PushMessageReceiver() {

    /**
     * Exposes the singleton-scoped repository to this receiver, which gets no field injection.
     */
    @EntryPoint

    @InstallIn(SingletonComponent::class)
    interface PushTokenRepositoryEntryPoint {
        fun pushTokenRepository(): PushTokenRepository
    }

    private fun pushTokenRepository(context: Context): PushTokenRepository {
        // Uses the application context so the lookup reaches the singleton component, whatever
        // context the callback passes in.
        return EntryPointAccessors.fromApplication(
            context.applicationContext,
            PushTokenRepositoryEntryPoint::class.java
        ).pushTokenRepository()
    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
        AppLogger.log("Xiaomi Push 命令结果: command=${message?.command}, code=${message?.resultCode}")
    }

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        AppLogger.log("Xiaomi Push 消息到达: ${message?.messageId}")
    }

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        AppLogger.log("Xiaomi Push 消息点击: ${message?.messageId}")
    }

    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {
        AppLogger.log("Xiaomi Push 透传消息: ${message?.messageId}")
    }

    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        if (context == null || message == null) {
            AppLogger.log("Xiaomi Push 注册结果为空")
            return
        }
        // The token is the first command argument, and an empty or null argument list gives null,
        // which the check below rejects.
        val deviceToken = message.commandArguments?.firstOrNull()
        // Only a register command with result code 0 and a non-blank token goes on; for example,
        // code 0 with no arguments still stops here.
        if (message.command != MiPushClient.COMMAND_REGISTER || message.resultCode != 0L || deviceToken.isNullOrBlank()) {
            AppLogger.log("Xiaomi Push 注册未成功: command=${message.command}, code=${message.resultCode}")
            return
        }

        // Errors from the lookup or the save are caught and logged, so this callback does not
        // throw into the push SDK.
        runCatching {
            pushTokenRepository(context).savePushToken(
                deviceToken = deviceToken.orEmpty(),
                deviceId = DeviceInfo.deviceId()
            )
        }.onFailure { error ->
            AppLogger.log(TAG, "处理 Xiaomi Push token 失败")
        }
    }

    companion object {
        private const val TAG = "MiMessageReceiver"
    }
}
