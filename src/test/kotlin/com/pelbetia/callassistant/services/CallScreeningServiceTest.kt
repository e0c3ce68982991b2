/*
 * Robolectric tests of CallScreeningService. One test checks that onScreenCall allows an incoming
 * call. The others drive the static showIncomingCallOverlay down three paths, chosen by the
 * keyguard state and the overlay permission. When the screen is locked, it posts a notification
 * whose full-screen intent opens IncomingCallOverlayActivity. When unlocked with the permission,
 * it adds a LinearLayout window to the window manager. When unlocked without the permission, it
 * only shows a toast.
 */
package com.pelbetia.callassistant.services

import android.app.KeyguardManager
import android.app.NotificationManager
import android.net.Uri
import android.telecom.Call
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import com.pelbetia.callassistant.R
import com.pelbetia.callassistant.TestSupport.allocate
import com.pelbetia.callassistant.TestSupport.app
import com.pelbetia.callassistant.TestSupport.semanticsRoot
import com.pelbetia.callassistant.TestSupport.shownTexts
import com.pelbetia.callassistant.ui.IncomingCallOverlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class CallScreeningServiceTest {
    private val service = Robolectric.buildService(CallScreeningService::class.java).create().get()
    /**
     * A getter, so each read gives the shadow notification list as it is at that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Sets the shadow keyguard's locked state, which picks the branch showIncomingCallOverlay
     * takes.
     */
    private fun locked(locked: Boolean) = shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(locked)

    @Test
    fun aScreenedCallIsAllowed() {
        // The Call.Details is built by TestSupport.allocate with the handle and call-direction
        // fields set, so the call arrives as an incoming call from a tel: number.
        service.onScreenCall(allocate(Call.Details::class.java, "mHandle" to Uri.fromParts("tel", "13700000001", null), "mCallDirection" to Call.Details.DIRECTION_INCOMING))
        // Runs any work posted to the main looper before the screening response is read.
        shadowOf(app.mainLooper).idle()
        assertFalse(shadowOf(service).lastRespondToCallInput.get().callResponse.disallowCall)
    }

    @Test
    fun lockedItNotifiesAndTheCallScreenShowsTheSceneAndEndsTheCall() {
        locked(true)
        CallScreeningService.showIncomingCallOverlay(service, "快递")
        // The PendingIntent's saved intent is the one the locked screen would start.
        val screen = shadowOf(notifications.single().fullScreenIntent).savedIntent
        assertEquals(IncomingCallOverlayActivity::class.java.name, screen.component!!.className)

        // setup() takes the activity through its lifecycle, so its content is composed before it
        // is inspected.
        val activity = Robolectric.buildActivity(IncomingCallOverlayActivity::class.java, screen).setup().get()
        // The scene label passed in comes first, followed by the hang-up label, and nothing else.
        assertEquals(listOf("快递", "挂断"), shownTexts(activity))
        // Walks the semantics tree depth first and collects every node that has a click action.
        fun clickable(node: SemanticsNode): List<SemanticsNode> =
            (if (node.config.contains(SemanticsActions.OnClick)) listOf(node) else emptyList()) + node.children.flatMap(::clickable)
        // single() also asserts that the screen has exactly one clickable node, the hang-up.
        // Invoking it must cancel the notification and finish the activity.
        clickable(semanticsRoot(activity)).single().config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(notifications.isEmpty())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unlockedItShowsTheOverlayWhoseButtonEndsTheCall() {
        locked(false)
        ShadowSettings.setCanDrawOverlays(true)
        CallScreeningService.showIncomingCallOverlay(service, "外卖")
        // The overlay is the only LinearLayout among the shadow window manager's views.
        val overlay = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.filterIsInstance<LinearLayout>().single()
        assertTrue(notifications.isEmpty())
        (overlay.getChildAt(1) as Button).performClick()
        // An identity check: that exact overlay view must have been removed from the window
        // manager.
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.none { it === overlay })
    }

    @Test
    fun withoutTheOverlayPermissionItOnlyHints() {
        locked(false)
        ShadowSettings.setCanDrawOverlays(false)
        CallScreeningService.showIncomingCallOverlay(service, "外卖")
        assertEquals(app.getString(R.string.overlay_permission_required), ShadowToast.getTextOfLatestToast())
        // No overlay window may be added without the permission, so the toast is the only output.
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.none { it is LinearLayout })
    }
}
