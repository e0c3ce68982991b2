/*
 * Keeps the app process running as a foreground service with an ongoing, low-priority
 * notification. onCreate creates the channel, builds a notification whose tap opens MainActivity,
 * and calls startForeground with id 1001; onStartCommand asks the system to recreate the service
 * after it is killed.
 */
package com.pelbetia.callassistant.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.pelbetia.callassistant.R
import com.pelbetia.callassistant.ui.MainActivity

/**
 * 常驻前台服务 (Foreground Service)
 * 以前台通知的形式保持应用进程运行。
 */
class KeepAliveService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id keep_alive_channel must match the builder below, or on Android 8 and above
            // the notification has no channel.
            val channel = NotificationChannel(
                "keep_alive_channel",
                "防骚扰后台守护",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "实时保持系统级铃声与来电拦截权限开启状态"
                setShowBadge(false)
            }
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }

        // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a new copy.
        val notificationIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // FLAG_IMMUTABLE is needed when targeting Android 12 and above; UPDATE_CURRENT refreshes
        // any existing intent with request code 0.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(this, "keep_alive_channel")
            .setContentTitle(getString(R.string.keep_alive_title))
            .setContentText(getString(R.string.keep_alive_text))
            .setSmallIcon(R.drawable.ic_launcher_monochrome)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setContentIntent(pendingIntent)
            .build()

        // The overload taking a foreground type exists only from Android 10; older versions use
        // the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
        } else {
            startForeground(1001, notification)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 返回 START_STICKY，服务被系统杀死后会被重新创建
        return START_STICKY
    }

    companion object {
    }
}
