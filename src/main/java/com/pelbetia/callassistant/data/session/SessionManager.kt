/*
 * Keeps the signed-in user's record and auth token in preferences under "session_" keys, plus a
 * last-login phone outside that prefix. saveAuthResponse writes a whole login, while
 * updateUserProfile and updateToken refresh parts of it. The user, id and token getters return
 * null once the stored expiry has passed. handleUnauthorized wipes the session keys and then
 * signals collectors of unauthorizedEvents.
 */
package com.pelbetia.callassistant.data.session

import preference.PreferenceManager

import com.pelbetia.callassistant.data.models.AuthResponse
import com.pelbetia.callassistant.data.models.User

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class SessionManager @Inject constructor(
    private val preferenceManager: PreferenceManager
) {
    /**
     * One spare buffer slot lets tryEmit succeed without suspending. When nobody is subscribed,
     * the event is dropped rather than replayed later.
     */
    private val _unauthorizedEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val unauthorizedEvents: SharedFlow<Unit> = _unauthorizedEvents.asSharedFlow()

    val currentUserId: Int?
        get() = if (isLoggedIn()) {
            // A stored -1 means no id and becomes null.
            preferenceManager.sharedPreferences.getInt(KEY_USER_ID, -1).takeIf { it != -1 }
        } else {
            null
        }

    val userPhone: String?
        get() = preferenceManager.sharedPreferences.getString(KEY_USER_MOBILE, null)

    /**
     * Kept outside the "session_" keys, so it outlasts clearSession.
     */
    val lastLoginPhone: String?
        get() = preferenceManager.sharedPreferences.getString(KEY_LAST_LOGIN_PHONE, null)

    val currentUser: User?
        get() {
            if (!isLoggedIn()) return null
            val id = preferenceManager.sharedPreferences.getInt(KEY_USER_ID, -1)
            if (id == -1) return null
            // Mobile is required: if it is missing, the elvis return makes the whole getter return
            // null. Status defaults to "active".
            return User(
                id = id,
                mobile = preferenceManager.sharedPreferences.getString(KEY_USER_MOBILE, null) ?: return null,
                externalUserId = preferenceManager.sharedPreferences.getString(KEY_EXTERNAL_USER_ID, null),
                displayName = preferenceManager.sharedPreferences.getString(KEY_USER_DISPLAY_NAME, null),
                status = preferenceManager.sharedPreferences.getString(KEY_USER_STATUS, "active") ?: "active"
            )
        }

    val authToken: String?
        get() = if (isTokenValid()) {
            preferenceManager.sharedPreferences.getString(KEY_TOKEN, null)
        } else {
            null
        }

    val bearerToken: String?
        get() = authToken?.let { "Bearer $it" }

    fun saveAuthResponse(authResponse: AuthResponse) {
        preferenceManager.edit {
            putInt(KEY_USER_ID, authResponse.user.id)
            putString(KEY_USER_MOBILE, authResponse.user.mobile)
            // Only the full login writes the last-login phone; updateUserProfile leaves it
            // unchanged.
            putString(KEY_LAST_LOGIN_PHONE, authResponse.user.mobile)
            putString(KEY_EXTERNAL_USER_ID, authResponse.user.externalUserId)
            putString(KEY_USER_DISPLAY_NAME, authResponse.user.displayName)
            putString(KEY_USER_STATUS, authResponse.user.status)
            putString(KEY_TOKEN, authResponse.token)
            // tokenExpiresAt is treated as seconds and stored as milliseconds to compare with
            // currentTimeMillis. For example, 1700000000 is stored as 1700000000000.
            putLong(KEY_EXPIRES_AT, authResponse.tokenExpiresAt * 1000)
            putBoolean(KEY_IS_LOGGED_IN, true)
        }
    }

    fun updateUserProfile(user: User) {
        preferenceManager.edit {
            putInt(KEY_USER_ID, user.id)
            putString(KEY_USER_MOBILE, user.mobile)
            putString(KEY_EXTERNAL_USER_ID, user.externalUserId)
            putString(KEY_USER_DISPLAY_NAME, user.displayName)
            putString(KEY_USER_STATUS, user.status)
        }
    }

    fun isLoggedIn(): Boolean {
        // Both checks are needed, because the logged-in flag alone stays true after the token
        // expires.
        return preferenceManager.getBoolean(KEY_IS_LOGGED_IN) && isTokenValid()
    }

    fun isTokenValid(): Boolean {
        val expiresAt = preferenceManager.getLong(KEY_EXPIRES_AT)
        return System.currentTimeMillis() < expiresAt
    }

    fun isTokenExpiringSoon(): Boolean {
        val expiresAt = preferenceManager.getLong(KEY_EXPIRES_AT)
        // 30 minutes is 1,800,000 ms. An already expired token gives a negative difference, so it
        // also counts as expiring soon.
        return expiresAt - System.currentTimeMillis() < 30 * 60 * 1000
    }

    fun updateToken(token: String, expiresAt: Long) {
        preferenceManager.edit {
            putString(KEY_TOKEN, token)
            // Uses the same seconds-to-milliseconds conversion as saveAuthResponse, so callers
            // must pass seconds.
            putLong(KEY_EXPIRES_AT, expiresAt * 1000)
        }
    }

    fun clearSession() {
        // Removes every "session_" key and leaves the last-login phone in place.
        preferenceManager.removeWithPrefix("session_")
    }

    fun handleUnauthorized() {
        // The session is cleared before the emit, so collectors reacting to the event already see
        // a logged-out state.
        clearSession()
        _unauthorizedEvents.tryEmit(Unit)
    }

    companion object {
        private const val KEY_TOKEN = "session_token"
        private const val KEY_USER_ID = "session_user_id_v2"
        private const val KEY_USER_MOBILE = "session_user_mobile"
        private const val KEY_EXTERNAL_USER_ID = "session_external_user_id"
        private const val KEY_USER_DISPLAY_NAME = "session_user_display_name"
        private const val KEY_USER_STATUS = "session_user_status"
        private const val KEY_IS_LOGGED_IN = "session_is_logged_in"
        private const val KEY_EXPIRES_AT = "session_expires_at"
        private const val KEY_LAST_LOGIN_PHONE = "last_login_phone"
    }
}
