/*
 * Shows a full-screen Compose overlay that can appear over the lock screen and wake the display,
 * passing the scene name from the launching intent to IncomingCallContent.
 */
package com.pelbetia.callassistant.ui

import overlay.IncomingCallContent
import overlay.LockScreenHelper
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat

class IncomingCallOverlayActivity : ComponentActivity() {
    companion object {
        /**
         * Key for the optional string extra read in onCreate; if it is absent, IncomingCallContent
         * receives null.
         */
        const val EXTRA_SCENE_NAME = "extra_scene_name"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // API 27 and later go through LockScreenHelper; older releases fall back to deprecated
        // window flags, which also keep the screen on.
        if (Build.VERSION.SDK_INT >= 27) { LockScreenHelper.showOnLockScreen(this); LockScreenHelper.turnScreenOn(this) }
        else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }
        // Let the overlay draw over the whole screen, including system bar areas
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val sceneName = intent.getStringExtra(EXTRA_SCENE_NAME)
        setContent { IncomingCallContent(this, sceneName) }
    }
    /**
     * Stores the new intent for later getIntent calls; the scene name passed in onCreate is not
     * re-read here.
     */
    override fun onNewIntent(intent: Intent) { super.onNewIntent(intent); setIntent(intent) }
}
