/*
 * Robolectric tests of the session store. SessionManager and ProfilePreference share one
 * PreferenceManager, which is built on the test application context. The tests check that a saved
 * auth response logs the user in, that an expiry time already past gives a logged-out session, and
 * that handleUnauthorized removes the session keys but keeps the last login phone. They also check
 * that a profile saved without templates reads back without the templates saved before it.
 */
package com.pelbetia.callassistant.data.session

import androidx.test.core.app.ApplicationProvider
import com.pelbetia.callassistant.data.models.AuthResponse
import com.pelbetia.callassistant.data.models.PromptConfig
import com.pelbetia.callassistant.data.models.PromptTemplates
import com.pelbetia.callassistant.data.models.PromptVars
import com.pelbetia.callassistant.data.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preference.PreferenceManager

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val prefs = PreferenceManager(ApplicationProvider.getApplicationContext())
    private val session = SessionManager(prefs)

    @Test
    fun loginIsStoredInThePrefsFileAndUnauthorizedClearsIt() {
        // The expiry is in epoch seconds: current milliseconds divided by 1000, plus 3600, is one
        // hour ahead, so the token should not count as expiring soon.
        val expiresInSeconds = System.currentTimeMillis() / 1000 + 3600
        session.saveAuthResponse(AuthResponse(7, "tok", expiresInSeconds, User(7, "13800000000")))

        assertTrue(session.isLoggedIn())
        assertEquals("Bearer tok", session.bearerToken)
        assertEquals(7, session.currentUser?.id)
        assertFalse(session.isTokenExpiringSoon())

        session.handleUnauthorized()
        assertFalse(session.isLoggedIn())
        assertNull(session.currentUserId)
        // Every key with the "session_" prefix must be gone from the preferences file after an
        // unauthorized response.
        assertTrue(prefs.sharedPreferences.all.keys.none { it.startsWith("session_") })
        // The last login phone must survive the clearing.
        assertEquals("13800000000", session.lastLoginPhone)
    }

    @Test
    fun anExpiredTokenIsLoggedOut() {
        // The expiry is one second in the past, so the saved login must already read as logged
        // out, with no token.
        session.saveAuthResponse(AuthResponse(7, "tok", System.currentTimeMillis() / 1000 - 1, User(7, "1")))
        assertFalse(session.isLoggedIn())
        assertNull(session.authToken)
        assertTrue(session.isTokenExpiringSoon())
    }

    @Test
    fun aProfileSavedWithoutTemplatesDoesNotReadBackTheEarlierOnes() {
        val profiles = ProfilePreference(prefs)
        val config = PromptConfig("auto", "user", "m1", promptVars = PromptVars("主人", "小助", "您", "你好"))
        profiles.saveProfile(config.copy(promptTemplates = PromptTemplates("m1", "s", "t", "c")))
        // The second save uses the config's own templates value, so getProfile must not return the
        // templates from the first save.
        profiles.saveProfile(config)
        assertEquals(config, profiles.getProfile())
    }
}
