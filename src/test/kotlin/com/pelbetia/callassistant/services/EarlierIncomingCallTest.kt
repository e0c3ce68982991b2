/*
 * Robolectric tests of incoming-call handling, where screening happens first and the popup follows
 * only when telephony reports ringing. LingCallScreeningService screens the call against a local
 * BackendServer, and IncomingCallUiCoordinator then holds it as a pending call.
 * IncomingCallStateMonitor reacts to call states set on the shadow TelephonyManager and shows
 * CallOverlay windows, whose actions report back to the server. The coordinator and the monitor
 * are objects, so their state lasts across tests and is reset before each one. Other tests prepare
 * the pending call directly to check showing it once, the ten-second expiry and the feedback shown
 * after a direct answer.
 */
package com.pelbetia.callassistant.services

import android.Manifest
import android.app.role.RoleManager
import android.net.Uri
import android.telecom.Call
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.widget.TextView
import backend.BackendServer
import com.pelbetia.callassistant.CallOverlay
import com.pelbetia.callassistant.TestSupport.allocate
import com.pelbetia.callassistant.TestSupport.app
import com.pelbetia.callassistant.TestSupport.eventually
import com.pelbetia.callassistant.TestSupport.signIn
import model.IncomingCallListener
import model.PendingIncomingCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class EarlierIncomingCallTest {
    /**
     * Port 0 lets the system pick a free port, and origin() reports the port that was bound.
     */
    private val backend = BackendServer(0)
    private val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))

    @Before
    fun screeningRoleAndSettings() {
        IncomingCallUiCoordinator.clearPendingIncomingCall()
        IncomingCallStateMonitor.unregister()
        // Holding the call-screening role and granting READ_PHONE_STATE, with both preference
        // flags on, enables the screening and popup path.
        shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // commit() writes synchronously, so the flags are on disk before anything reads them.
        app.getSharedPreferences("callassistant_prefs", 0).edit().putBoolean("assistant_activation_enabled", true)
            .putBoolean("notification_settings_incoming_call_popup", true).commit()
        // Each test starts from idle, so the first RINGING is a change of state.
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        signIn(backend)
    }

    @After
    fun stop() = backend.stop()

    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
    private fun overlays() = windows().filterIsInstance<CallOverlay>()

    private fun state(state: Int) {
        telephony.setCallState(state)
        // Listener callbacks for the state change run on the main looper, so it is drained before
        // the windows are checked.
        shadowOf(app.mainLooper).idle()
    }

    /** The system starts the service and asks it to screen an incoming call from [number]. */
    private fun screen(number: String): Boolean {
        val service = Robolectric.buildService(LingCallScreeningService::class.java).create().get()
        service.onScreenCall(allocate(Call.Details::class.java, "mHandle" to Uri.fromParts("tel", number, null), "mCallDirection" to Call.Details.DIRECTION_INCOMING))
        // Screening finishes asynchronously after the number look-up, so this waits until the
        // service has responded and the coordinator holds a pending call not yet shown.
        eventually { shadowOf(service).lastRespondToCallInput.isPresent && IncomingCallUiCoordinator.hasPendingIncomingCallNotShown() }
        return shadowOf(service).lastRespondToCallInput.get().callResponse.disallowCall
    }

    @Test
    fun aRingingCallShowsThePopupAndAiAnswerReportsThenWarnsWhenTheAssistantMissedIt() {
        // The marked number gets client action notify_user, route user and a recognized name. The
        // call must still be allowed.
        backend.markNumber("13900000001", "notify_user", "user", "快递")
        assertFalse(screen("13900000001"))
        state(TelephonyManager.CALL_STATE_RINGING)
        val overlay = overlays().single()
        // The last action is the AI answer. performClick returns true only when a click listener
        // ran.
        assertTrue(overlay.actionViews.last().performClick())
        // The single screening look-up created exactly one decision on the server.
        val decision = backend.decisions.values.single()
        eventually { decision.route == "ai" }
        assertEquals(listOf("incoming-allow-answer"), decision.reports)
        // The server never marks the call as received by the assistant. So the first result check
        // answers "checking", and the second, with an allow report present, answers "not_received"
        // with should_notify_user true. The app must then show this warning window.
        eventually { windows().any { it is TextView && it.text == "助理尚未确认收到这通来电，请检查呼叫转移设置" } }
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun refusingDismissesWithoutAllowing() {
        // An unmarked number gets the server's default answer: action allow, route user.
        assertFalse(screen("13900000002"))
        state(TelephonyManager.CALL_STATE_RINGING)
        // The first action is refuse.
        overlays().single().actionViews.first().performClick()
        // Waits for two result checks. With no allow report, the second check answers
        // "not_allowed", which must not warn the user.
        eventually { backend.decisions.values.single().resultChecks == 2 }
        // Runs anything posted after the second check before the assertions.
        shadowOf(app.mainLooper).idle()
        assertTrue(windows().none { it is TextView })
        assertTrue(overlays().isEmpty())
        assertTrue(backend.decisions.values.single().reports.isEmpty())
    }

    /**
     * Puts a pending call in the coordinator directly, skipping screening, with the given listener
     * mode and callbacks.
     */
    private fun prepare(mode: IncomingCallListener, onAiAnswer: () -> Unit = {}, onFeedback: () -> Unit = {}) {
        // The monitor is initialised here, because setup unregisters it.
        IncomingCallStateMonitor.init(app)
        IncomingCallUiCoordinator.preparePendingIncomingCall(app, "13900000003", "外卖", mode, onAiAnswer, {}, onFeedback, null)
        shadowOf(app.mainLooper).idle()
    }

    /** Makes the prepared call eleven seconds old. */
    private fun agePending() {
        // Reads the coordinator's private pending call by reflection.
        val pending = IncomingCallUiCoordinator::class.java.getDeclaredField("pendingIncomingCall").apply { isAccessible = true }.get(IncomingCallUiCoordinator) as PendingIncomingCall
        // Sets createdAtMillis to 11,000 ms ago, which is past the ten-second window the tests
        // rely on.
        PendingIncomingCall::class.java.getDeclaredField("createdAtMillis").apply { isAccessible = true }.setLong(pending, System.currentTimeMillis() - 11_000)
    }

    @Test
    fun aCallIsShownOnceAndNotAfterItExpired() {
        prepare(IncomingCallListener.AI_ANSWER_CONFIRM)
        state(TelephonyManager.CALL_STATE_RINGING)
        // A repeated RINGING must not add a second overlay for the same call.
        state(TelephonyManager.CALL_STATE_RINGING)
        assertEquals(1, overlays().size)
        // Going back to idle removes the overlay.
        state(TelephonyManager.CALL_STATE_IDLE)
        assertTrue(overlays().isEmpty())

        prepare(IncomingCallListener.AI_ANSWER_CONFIRM)
        agePending()
        // The aged call is discarded at ringing, not shown, and is no longer pending.
        state(TelephonyManager.CALL_STATE_RINGING)
        assertTrue(overlays().isEmpty())
        assertFalse(IncomingCallUiCoordinator.hasPendingIncomingCallNotShown())
    }

    @Test
    fun aShownCallStillRingingAfterTenSecondsKeepsItsAiAnswer() {
        var answered = false
        prepare(IncomingCallListener.AI_ANSWER_CONFIRM, onAiAnswer = { answered = true })
        state(TelephonyManager.CALL_STATE_RINGING)
        // Aging the call after it is shown must not cancel its AI-answer action.
        agePending()
        state(TelephonyManager.CALL_STATE_RINGING)
        overlays().single().actionViews.last().performClick()
        assertTrue(answered)
    }

    @Test
    fun aCallAnsweredDirectlyGetsTheFeedbackOverlayOnceItEnds() {
        var allowed = false
        // The trailing lambda binds to onFeedback, the last parameter, not to onAiAnswer.
        prepare(IncomingCallListener.USER_ANSWER_DIRECTLY) { allowed = true }
        state(TelephonyManager.CALL_STATE_RINGING)
        // Off-hook means the user answered, so no overlay appears while the call lasts.
        state(TelephonyManager.CALL_STATE_OFFHOOK)
        assertTrue(overlays().isEmpty())
        state(TelephonyManager.CALL_STATE_IDLE)
        // The feedback overlay appears only when the call returns to idle.
        val feedback = overlays().single()
        assertEquals("以后交给助理", feedback.primaryActionLabel)
        // The last action is the one labelled "以后交给助理", and it must run onFeedback and close the
        // overlay.
        feedback.actionViews.last().performClick()
        shadowOf(app.mainLooper).idle()
        assertTrue(allowed)
        assertTrue(overlays().isEmpty())
    }
}
