package com.pelbetia.callassistant

import android.app.job.JobScheduler
import android.content.Intent
import backend.BackendServer
import com.pelbetia.callassistant.TestSupport.app
import com.pelbetia.callassistant.TestSupport.settle
import com.pelbetia.callassistant.TestSupport.shownTexts
import com.pelbetia.callassistant.TestSupport.signIn
import com.pelbetia.callassistant.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/**
 * The README's start command (not part of the test run): starts the backend stand-in, signs in as the
 * Flutter side would (unless -Dstart.session=off), starts the Application and the launcher activity in
 * Robolectric on a phone of the maker -Dstart.maker names (HONOR by default), and prints what
 * happened and what the launcher shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val backend = BackendServer(0)
        ShadowBuild.setManufacturer(System.getProperty("start.maker", "HONOR"))
        // Sign-in comes before onCreate, so the start sees consent and a session.
        if (System.getProperty("start.session") != "off") signIn(backend)
        (app as CallAssistantApplication).onCreate()
        // Waits for the push registration and receipt flush the start queued.
        settle(VendorPushManager.executor, ReceiptRecorder.executor)
        val launcher = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("initial_route", "/home")).setup().get()
        println("session: " + NativeRuntimeManager.INSTANCE.getSession(app)?.let { "${it.account} at ${it.origin}" })
        println("push devices uploaded: " + backend.deviceUploads.map { "${it["vendor"].asString} ${it["push_token"].asString}" })
        println("receipt flush job scheduled: " + app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.any { it.id == 8412 })
        println("launcher shows: " + shownTexts(launcher))
        backend.stop()
    }
}
