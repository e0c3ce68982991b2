/*
 * Tests VendorPushManager across phone makers. startPush registers with the maker's push service,
 * saves push_token and push_vendor, and uploads the device with its token, vendor and app version
 * once. A repeated token does not upload again, while a token from a push service's onNewToken
 * does. A failed upload leaves push_synced unset. unregisterPush clears the push data. A push
 * message's data is kept as push_route, and sub-brands map to their parent vendor.
 */
package com.pelbetia.callassistant

import backend.BackendServer
import com.huawei.hms.push.RemoteMessage
import com.pelbetia.callassistant.TestSupport.app
import com.pelbetia.callassistant.push.honor.CallAssistantHonorPushService
import com.pelbetia.callassistant.TestSupport.settle
import com.pelbetia.callassistant.TestSupport.signIn
import com.pelbetia.callassistant.ui.MainActivity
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
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class VendorPushManagerTest {
    private val backend = BackendServer(0)
    private val prefs get() = NativeRuntimeManager.getPreferences(app)

    @Before
    fun forgetEarlierRegistration() {
        // syncKey is process-wide; without clearing it, an earlier registration could stop this
        // test's upload.
        VendorPushManager.syncKey = null
    }

    @After
    fun stop() = backend.stop()

    private fun startOn(maker: String): NativeCredentials {
        ShadowBuild.setManufacturer(maker)
        val session = signIn(backend)
        VendorPushManager.instance.startPush(app)
        settle(VendorPushManager.executor)
        // A second settle lets work that the first round queued on the executor run as well.
        settle(VendorPushManager.executor)
        return session
    }

    @Test
    fun eachMakerRegistersSavesTheTokenAndUploadsTheDeviceOnce() {
        for ((maker, vendor) in listOf("HUAWEI" to "huawei", "HONOR" to "honor", "OPPO" to "oppo", "vivo" to "vivo", "Xiaomi" to "xiaomi")) {
            VendorPushManager.syncKey = null
            backend.deviceUploads.clear()
            // Clearing preferences removes the previous maker's token and synced marker before the
            // next maker registers.
            prefs.edit().clear().commit()
            startOn(maker)
            val token = prefs.getString("push_token", null)
            // The maker is the assertion message, so a failure names the maker it happened on.
            assertEquals(maker, vendor, prefs.getString("push_vendor", null))
            assertEquals(maker, listOf(token), backend.deviceUploads.map { it["push_token"].asString })
            assertEquals(vendor, backend.deviceUploads.single()["vendor"].asString)
            assertEquals("1.0", backend.deviceUploads.single()["app_version"].asString)
        }
    }

    @Test
    fun aRepeatWithTheSameTokenDoesNotUploadAgainButANewTokenDoes() {
        startOn("HUAWEI")
        // A second startPush with the same token adds no upload.
        VendorPushManager.instance.startPush(app)
        settle(VendorPushManager.executor)
        assertEquals(1, backend.deviceUploads.size)

        // A renewed token from the Huawei service is uploaded as a second device upload.
        Robolectric.buildService(HuaweiPushService::class.java).create().get().onNewToken("renewed")
        settle(VendorPushManager.executor)
        assertEquals(listOf("renewed"), backend.deviceUploads.drop(1).map { it["push_token"].asString })

        // The earlier version's Honor service hands its token to the same path.
        ShadowBuild.setManufacturer("HONOR")
        Robolectric.buildService(CallAssistantHonorPushService::class.java).create().get().onNewToken("from-honor")
        settle(VendorPushManager.executor)
        assertEquals("from-honor", backend.deviceUploads.last()["push_token"].asString)
    }

    @Test
    fun aFailedUploadIsLeftForRetry() {
        startOn("HONOR")
        prefs.edit().putString("session_token", "revoked").remove("push_synced").commit()
        // Even though uploadDeviceInfo returns true here, push_synced stays unset, so a later sync
        // retries the upload.
        assertTrue(VendorPushManager.uploadDeviceInfo(app))
        assertNull(prefs.getString("push_synced", null))
    }

    @Test
    fun unregisterClearsThePushData() {
        startOn("OPPO")
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        var done = false
        // For OPPO, unregistering completes synchronously, with no executor step.
        VendorPushManager.instance.unregisterPush(activity) { done = true }
        assertTrue(done)
        assertFalse(prefs.contains("push_token"))
        assertFalse(VendorPushManager.pushEnabled)
    }

    @Test
    fun vivoTurnsPushOffOnTheExecutorBeforeClearing() {
        startOn("vivo")
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        var done = false
        // For vivo, completion and clearing wait until the executor has run.
        VendorPushManager.instance.unregisterPush(activity) { done = true }
        settle(VendorPushManager.executor)
        assertTrue(done)
        assertFalse(prefs.contains("push_token"))
    }

    @Test
    fun aPushMessageIsKeptAsTheNextRoute() {
        // The message's data string is stored verbatim as push_route.
        Robolectric.buildService(HuaweiPushService::class.java).create().get().onMessageReceived(RemoteMessage("{\"route\":\"/calls\"}"))
        assertEquals("{\"route\":\"/calls\"}", prefs.getString("push_route", null))
    }

    @Test
    fun subBrandsMapToTheirMaker() {
        for ((maker, vendor) in listOf("Redmi" to "xiaomi", "iQOO" to "vivo", "realme" to "oppo", "OnePlus" to "oppo", "Samsung" to "samsung")) {
            ShadowBuild.setManufacturer(maker)
            // Samsung is not one of the sub-brands and maps to "samsung".
            assertEquals(vendor, VendorPushManager.detectVendor())
        }
    }
}
