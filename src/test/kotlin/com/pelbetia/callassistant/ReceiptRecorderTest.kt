/*
 * Tests ReceiptRecorder's receipt store in pending_spam_interception_executions. recordReceipt
 * uploads at once. The stored row is gone after a successful upload or a permanent refusal, and it
 * stays with attemptCount 1 when the server rejects the token or cannot be reached.
 * InterceptionReceiptJob sends what was left once the session is valid again. scheduleFlush moves
 * JSON receipts kept in preferences onto the same path and schedules job 8412. Receipts are
 * recorded on a single-thread executor, not on the main thread.
 */
package com.pelbetia.callassistant

import android.app.job.JobParameters
import android.app.job.JobScheduler
import backend.BackendServer
import com.pelbetia.callassistant.TestSupport.app
import com.pelbetia.callassistant.TestSupport.settle
import com.pelbetia.callassistant.TestSupport.signIn
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceiptRecorderTest {
    private val backend = BackendServer(0)
    private val screening = Executors.newSingleThreadExecutor()

    @After
    fun stop() = backend.stop()

    /**
     * Registers a random interception id with the backend under an empty value, so the server
     * accepts receipts for it.
     */
    private fun knownInterception() = UUID.randomUUID().toString().also { backend.interceptions[it] = "" }

    /** Records as the screening path does, off the main thread. */
    private fun record(session: NativeCredentials, interceptionId: String) =
        screening.submit { ReceiptRecorder.recordReceipt(app, session, interceptionId, "blocked", null) }.get()

    /** The attempt counts of the account's stored receipts. */
    private fun stored(session: NativeCredentials): List<Long> =
        NativeRuntimeManager.INSTANCE.getDatabase(app).openHelper.readableDatabase
            .query("SELECT attemptCount FROM pending_spam_interception_executions WHERE userId=?", arrayOf(session.account))
            .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }

    @Test
    fun aRecordedReceiptIsStoredThenUploadedOnce() {
        val session = signIn(backend)
        val interception = knownInterception()
        record(session, interception)
        assertEquals(listOf(interception), backend.executions.map { it["interception_id"].asString })
        assertEquals("blocked", backend.executions.single()["result"].asString)
        assertEquals(emptyList<Long>(), stored(session))
        // With nothing left stored, drainPendingReceipts returns false and sends nothing more.
        assertTrue(!screening.submit<Boolean> { ReceiptRecorder.drainPendingReceipts(app) }.get())
        assertEquals(1, backend.executions.size)
    }

    @Test
    fun receiptsTheServerRefusesForGoodAreDropped() {
        val session = signIn(backend)
        // An unknown id and an id already claimed by another event are both refused for good:
        // neither is uploaded, and no row stays.
        record(session, "unknown-to-the-server")
        val taken = knownInterception()
        backend.interceptions[taken] = "another-event"
        record(session, taken)
        assertEquals(emptyList<Long>(), stored(session))
        assertTrue(backend.executions.isEmpty())
    }

    @Test
    fun anUnauthorizedOrUnreachableServerKeepsTheReceiptForTheJob() {
        val session = signIn(backend)
        // A revoked token in preferences gives a session the server rejects as unauthorized.
        NativeRuntimeManager.getPreferences(app).edit().putString("session_token", "revoked").commit()
        val revoked = NativeRuntimeManager.INSTANCE.getSession(app)!!
        record(revoked, knownInterception())
        // The row is kept under the same account after one attempt.
        assertEquals(listOf(1L), stored(session))

        NativeRuntimeManager.getPreferences(app).edit().putString("session_token", session.token).commit()
        val job = Robolectric.buildService(InterceptionReceiptJob::class.java).create().get()
        // onStartJob returning true means the work goes on on the job's executor, which settle
        // waits for.
        assertTrue(job.onStartJob(TestSupport.allocate(JobParameters::class.java)))
        settle(job.executor)
        assertEquals(emptyList<Long>(), stored(session))
        assertEquals(1, backend.executions.size)

        // With the backend stopped, the upload fails as unreachable and the row is kept.
        backend.stop()
        record(session, knownInterception())
        assertEquals(listOf(1L), stored(session))
    }

    @Test
    fun theFlushMigratesLegacyReceiptsAndSendsThem() {
        val session = signIn(backend)
        val interception = knownInterception()
        val body = JSONObject().put("interception_id", interception).put("client_event_id", "legacy-1").put("result", "skipped")
            .put("occurred_at_ms", 1L).put("error_code", "screening_timeout")
        // A receipt in the preferences format: account, origin and the request body.
        val legacy = JSONObject().put("account", session.account).put("origin", session.origin).put("body", body)
        NativeRuntimeManager.getPreferences(app).edit().putString("interception_receipts", JSONArray().put(legacy).toString()).commit()

        ReceiptRecorder.scheduleFlush(app)
        settle(ReceiptRecorder.executor)
        assertEquals(listOf("legacy-1"), backend.executions.map { it["client_event_id"].asString })
        assertTrue(!NativeRuntimeManager.getPreferences(app).contains("interception_receipts"))
        // The flush also leaves exactly one pending job, id 8412.
        assertEquals(listOf(8412), app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.map { it.id })
    }
}
