/*
 * Runs the incoming-call flow end to end. LingCallScreeningService screens a number that the
 * backend marks notify_user, which leaves IncomingCallState.pendingCall. A RINGING state on the
 * shadow TelephonyManager then shows a CallOverlay, and its buttons report to the backend. Setup
 * grants the overlay permission, the call-screening role and the phone permissions, then turns
 * handling on through the bridge so the call-state listener is registered before each test.
 */
package com.pelbetia.callassistant

import android.Manifest
import android.app.role.RoleManager
import android.content.Context
import android.net.Uri
import android.telecom.Call
import android.telephony.TelephonyManager
import android.view.WindowManager
import backend.BackendServer
import com.pelbetia.callassistant.TestSupport.allocate
import com.pelbetia.callassistant.TestSupport.app
import com.pelbetia.callassistant.TestSupport.eventually
import com.pelbetia.callassistant.TestSupport.settle
import com.pelbetia.callassistant.TestSupport.signIn
import com.pelbetia.callassistant.services.KeepAliveService
import com.pelbetia.callassistant.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    private val backend = BackendServer(0)
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val bridge = CallScreeningBridge(activity, AndroidIncomingAdapter(activity))
    private val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))

    @Before
    fun allowIncomingHandling() {
        // IncomingCallState is process-wide and outlives a test, so a listener a previous test
        // left is removed before handling is turned on again.
        IncomingCallState.unregisterCallStateListener(app)
        signIn(backend)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(RoleManager::class.java)).apply {
            addAvailableRole(RoleManager.ROLE_CALL_SCREENING)
            addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS)
        // Starting from IDLE makes the later RINGING a real state change for the listener.
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        // Turns incoming handling on with source "settings"; the last test shows the inverse call
        // clearing the listener and stopping KeepAliveService.
        ComposedFunction(1, bridge).invoke(true, "settings")
    }

    @After
    fun stop() = backend.stop()

    /** Screening leaves the pending call, as the system would before the phone rings. */
    private fun screen(number: String, routeDecision: String): PendingDecision {
        backend.markNumber(number, "notify_user", routeDecision, "快递")
        val service = Robolectric.buildService(LingCallScreeningService::class.java).create().get()
        // Call.Details has no public constructor, so allocate builds one and sets only its handle
        // and direction by reflection.
        service.onScreenCall(allocate(Call.Details::class.java, "mHandle" to Uri.fromParts("tel", number, null), "mCallDirection" to Call.Details.DIRECTION_INCOMING))
        // The clock stays still while waiting, so the service's screening timeout cannot fire
        // before the server's answer arrives.
        eventually(clockStill = true) { shadowOf(service).lastRespondToCallInput.isPresent }
        return IncomingCallState.pendingCall!!
    }

    private fun reports(call: PendingDecision) = backend.decisions[call.decisionId]!!.reports

    /**
     * Only CallOverlay views attached to the window manager count.
     */
    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.filterIsInstance<CallOverlay>()

    private fun ring() {
        // The ringing number matches the screened one, so the pending decision is picked up.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000010")
        shadowOf(app.mainLooper).idle()
    }

    @Test
    fun handingARingingCallToTheAssistantReportsItEndsTheCallAndWarnsWhenItWasNotReceived() {
        // Turning handling on started KeepAliveService; the service is built from that start
        // intent so its foreground notification can be read.
        val keepAlive = Robolectric.buildService(KeepAliveService::class.java, shadowOf(app).nextStartedService).create().get()
        assertEquals("来电助理运行中", shadowOf(shadowOf(keepAlive).lastForegroundNotification).contentTitle)
        val call = screen("13800000010", "user")
        ring()
        val overlay = IncomingCallState.overlayView!!
        assertEquals(listOf(overlay), windows())
        // Showing the overlay first reports incoming-answer-pending.
        eventually { reports(call) == listOf("incoming-answer-pending") }

        // The last action button hands the call to the assistant. It reports incoming-allow-answer
        // and removes the overlay.
        overlay.actionViews.last().performClick()
        settle(IncomingCallState.backgroundExecutor)
        assertEquals("incoming-allow-answer", reports(call).last())
        assertNull(IncomingCallState.overlayView)
        assertTrue(windows().isEmpty())

        eventually { ShadowToast.getTextOfLatestToast() == "助理尚未确认收到这通来电，请检查呼叫转移设置" }
        // The warning toast comes only after the backend was asked for the call's result twice.
        assertEquals(2, backend.decisions[call.decisionId]!!.resultChecks)
    }

    @Test
    fun answeringYourselfDismissesAndAnAnswerDirectlyCallGetsTheFollowUpAfterwards() {
        val call = screen("13800000011", "user_answer_directly")
        ring()
        // The first action button means answering yourself. It clears both the overlay and the
        // pending call at once.
        IncomingCallState.overlayView!!.actionViews.first().performClick()
        assertNull(IncomingCallState.overlayView)
        assertNull(IncomingCallState.pendingCall)

        // OFFHOOK then IDLE ends the call; because the route was user_answer_directly, a follow-up
        // overlay appears.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        shadowOf(app.mainLooper).idle()
        val followUp = IncomingCallState.overlayView!!
        assertEquals("以后交给助理", followUp.primaryActionLabel)

        // Accepting the follow-up sets the backend decision's route to "ai" and closes the
        // overlay.
        followUp.actionViews.last().performClick()
        settle(IncomingCallState.backgroundExecutor)
        assertEquals("ai", backend.decisions[call.decisionId]!!.route)
        assertEquals("已设置后续来电由助理接听", ShadowToast.getTextOfLatestToast())
        assertNull(IncomingCallState.overlayView)
    }

    @Test
    fun aDecisionOlderThanTenSecondsIsDroppedInsteadOfShown() {
        val call = screen("13800000012", "user")
        // Same decision, timestamped 11 000 ms ago, which is past the ten-second limit, so ringing
        // drops it without showing an overlay.
        IncomingCallState.pendingCall = PendingDecision(call.session, call.number, call.scene, call.decisionId, call.clientAction,
            call.routeDecision, System.currentTimeMillis() - 11_000)
        ring()
        assertNull(IncomingCallState.overlayView)
        assertNull(IncomingCallState.pendingCall)
    }

    @Test
    fun turningHandlingOffRemovesTheListenerAndStopsTheKeepAliveService() {
        assertNotNull(telephony.lastTelephonyCallback)
        // Turns handling off, which saves incoming_enabled as false, clears the telephony manager
        // and stops KeepAliveService.
        ComposedFunction(1, bridge).invoke(false, "settings")
        assertFalse(NativeRuntimeManager.getPreferences(app).getBoolean("incoming_enabled", true))
        assertNull(IncomingCallState.telephonyManager)
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Even after a fresh screening, ringing shows no overlay, because no listener is left.
        screen("13800000013", "user")
        ring()
        assertNull(IncomingCallState.overlayView)
    }
}
