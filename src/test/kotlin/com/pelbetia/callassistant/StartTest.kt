/*
 * Checks the app start. With consent and a session on a HONOR phone,
 * CallAssistantApplication.onCreate registers push, uploads the device once and schedules the
 * receipt flush job. Without consent, or without a session, neither happens. MainActivity records
 * its initial_route in LaunchRouteTracker, shows it, and follows the route of a new intent.
 */
package com.pelbetia.callassistant

import android.app.job.JobScheduler
import android.content.Intent
import backend.BackendServer
import com.pelbetia.callassistant.TestSupport.app
import com.pelbetia.callassistant.TestSupport.settle
import com.pelbetia.callassistant.TestSupport.shownTexts
import com.pelbetia.callassistant.TestSupport.signIn
import com.pelbetia.callassistant.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import routing.LaunchRouteTracker

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val backend = BackendServer(0)

    @After
    fun stop() = backend.stop()

    private fun start() {
        ShadowBuild.setManufacturer("HONOR")
        // syncKey is process-wide; it is cleared so that a registration made earlier in the same
        // process does not suppress this upload.
        VendorPushManager.syncKey = null
        (app as CallAssistantApplication).onCreate()
        // Push registration and the receipt flush run on these executors and have finished once
        // this returns.
        settle(VendorPushManager.executor, ReceiptRecorder.executor)
    }

    private fun jobs() = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.map { it.id }

    @Test
    fun withConsentAndASessionTheStartRegistersPushAndSchedulesTheFlush() {
        signIn(backend)
        start()
        assertEquals(1, backend.deviceUploads.size)
        assertEquals(listOf(8412), jobs())
    }

    @Test
    fun withoutConsentOrASessionNeitherStarts() {
        signIn(backend, consent = false)
        start()
        // The second start has consent but no session account.
        NativeRuntimeManager.getPreferences(app).edit().putBoolean("consent", true).remove("session_account").commit()
        start()
        assertTrue(backend.deviceUploads.isEmpty())
        assertEquals(emptyList<Int>(), jobs())
    }

    @Test
    fun theLauncherShowsItsStartRouteAndTracksANewIntentsRoute() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("initial_route", "/calls")).setup()
        assertEquals("/calls", LaunchRouteTracker.lastRoute)
        assertTrue(shownTexts(controller.get()).contains("/calls"))

        // A new intent's route replaces the tracked one.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("initial_route", "/settings"))
        assertEquals("/settings", LaunchRouteTracker.lastRoute)
    }
}
