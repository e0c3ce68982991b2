/*
 * Exercises LingCallScreeningService.onScreenCall against the backend. It checks that a marked
 * number is blocked with an execution receipt uploaded, that ordinary numbers are allowed, and
 * that a notify_user number leaves a pending decision. Outgoing calls and calls with no session
 * are answered at once, and a call is allowed when the server answers after the screening timeout.
 * The screen helper waits for the response with the main-looper clock held still, so no timeout
 * fires while waiting.
 */
package com.pelbetia.callassistant

import android.net.Uri
import android.os.Looper
import android.telecom.Call
import backend.BackendServer
import com.pelbetia.callassistant.TestSupport.allocate
import com.pelbetia.callassistant.TestSupport.app
import com.pelbetia.callassistant.TestSupport.eventually
import com.pelbetia.callassistant.TestSupport.signIn
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LingCallScreeningServiceTest {
    private val backend = BackendServer(0)
    private val service = Robolectric.buildService(LingCallScreeningService::class.java).create().get()

    @Before
    fun noPendingCall() {
        // pendingCall is process-wide state that another test may have left set.
        IncomingCallState.pendingCall = null
    }

    @After
    fun stop() = backend.stop()

    private fun details(number: String, direction: Int = Call.Details.DIRECTION_INCOMING) =
        allocate(Call.Details::class.java, "mHandle" to Uri.fromParts("tel", number, null), "mCallDirection" to direction)

    /** Screens a call and returns whether it was blocked, once the service has answered. */
    private fun screen(number: String, direction: Int = Call.Details.DIRECTION_INCOMING): Boolean {
        service.onScreenCall(details(number, direction))
        eventually(clockStill = true) { shadowOf(service).lastRespondToCallInput.isPresent }
        // disallowCall true means the call was blocked.
        return shadowOf(service).lastRespondToCallInput.get().callResponse.disallowCall
    }

    @Test
    fun aNumberTheServerMarksAsSpamIsBlockedAndItsReceiptReachesTheServer() {
        signIn(backend)
        backend.markNumber("13800000001", "block", "user", "推销")
        // The +86 prefix and dashes still match the bare number the backend marked.
        assertTrue(screen("+86 138-0000-0001"))
        eventually { backend.executions.isNotEmpty() }
        assertEquals("blocked", backend.executions.single()["result"].asString)
        // The receipt carries the interception id the backend created for this screening.
        assertEquals(backend.interceptions.keys.single(), backend.executions.single()["interception_id"].asString)
    }

    @Test
    fun anOrdinaryNumberIsAllowed() {
        signIn(backend)
        assertFalse(screen("13800000002"))
        assertNull(IncomingCallState.pendingCall)
    }

    @Test
    fun aNumberToTellTheUserAboutLeavesAPendingCall() {
        val session = signIn(backend)
        backend.markNumber("13800000003", "notify_user", "user_answer_directly", "快递")
        assertFalse(screen("13800000003"))
        val pending = IncomingCallState.pendingCall!!
        assertEquals(session, pending.session)
        assertEquals("快递", pending.scene)
        assertEquals("notify_user", pending.clientAction)
        assertEquals("user_answer_directly", pending.routeDecision)
        assertTrue(backend.decisions.containsKey(pending.decisionId))
    }

    @Test
    fun anOutgoingCallOrAMissingSessionIsAllowedAtOnce() {
        // No sign-in yet, so there is no session; the response is read right away, without
        // waiting.
        service.onScreenCall(details("13800000004"))
        assertFalse(shadowOf(service).lastRespondToCallInput.get().callResponse.disallowCall)
        signIn(backend)
        backend.markNumber("13800000004", "block", "user", null)
        service.onScreenCall(details("13800000004", Call.Details.DIRECTION_OUTGOING))
        assertFalse(shadowOf(service).lastRespondToCallInput.get().callResponse.disallowCall)
        // Neither call made the server record a decision.
        assertTrue(backend.decisions.isEmpty())
    }

    @Test
    fun aServerTooSlowLeavesTheCallAllowedAndTheLateBlockIsReceiptedAsSkipped() {
        signIn(backend)
        backend.markNumber("13800000005", "block", "user", null)
        // The server answers after 1500 ms. Running the looper 3600 ms lets the screening timeout
        // allow the call first. The late block is then receipted as skipped with the error code
        // screening_timeout.
        backend.delayMs = 1500
        service.onScreenCall(details("13800000005"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600))
        assertFalse(shadowOf(service).lastRespondToCallInput.get().callResponse.disallowCall)
        eventually { backend.executions.isNotEmpty() }
        assertEquals(listOf("skipped", "screening_timeout"), backend.executions.single().let { listOf(it["result"].asString, it["error_code"].asString) })
    }
}
