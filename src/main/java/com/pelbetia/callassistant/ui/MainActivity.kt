/*
 * Hosts the Compose UI. On creation it records the route of the launching intent, turns off
 * system-window fitting so content draws edge to edge, and passes the optional "initial_route"
 * extra to ContentFactory. A later intent replaces the stored one and has its route recorded, but
 * the content is not rebuilt.
 */
package com.pelbetia.callassistant.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import appbase.BaseActivity
import appbase.ContentFactory
import appbase.IntentRoutes
import dagger.hilt.android.AndroidEntryPoint
import routing.LaunchRouteTracker

@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LaunchRouteTracker.track(IntentRoutes.routeOf(intent))
        // 获取传入的初始路由
        val startRoute = intent?.getStringExtra("initial_route")

        // 启用边到边显示
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // 设置Compose内容，通过extra指定起始路由。
        // 已存在 ComposeView 时直接复用，否则新建并设置为内容视图。
        setContent {
            ContentFactory.create(startRoute)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, later getIntent calls would still return the intent that first
        // started the activity.
        setIntent(intent)
        LaunchRouteTracker.track(IntentRoutes.routeOf(intent))
    }

    companion object
}
