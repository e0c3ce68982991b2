/*
 * Caches two membership flags for one user id, with a timestamp whose presence marks that a cache
 * exists. save writes all four keys in one edit, and clear removes the same four keys.
 * getCachedBenefits rebuilds a response only when the timestamp exists and the stored id matches
 * the caller's.
 */
package com.pelbetia.callassistant.data.session

import preference.PreferenceManager

import com.pelbetia.callassistant.data.models.MembershipBenefitsResponse
import com.pelbetia.callassistant.data.models.MembershipStatus

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MembershipBenefitsPreference @Inject constructor(
    private val preferenceManager: PreferenceManager
) {
    fun getCachedBenefits(userId: Int): MembershipBenefitsResponse? {
        // Only the presence of the timestamp is checked; its age is never compared, so a cache
        // does not expire here.
        val hasCache = preferenceManager.sharedPreferences.contains(KEY_CACHE_AT)
        if (!hasCache) return null

        // An absent id reads as -1. A cache stored for id 7 returns null when id 12 asks for it.
        val cachedUserId = preferenceManager.sharedPreferences.getInt(KEY_USER_ID, -1)
        if (cachedUserId != userId) return null

        return MembershipBenefitsResponse(
            membership = MembershipStatus(active = isMembershipActive()),
            legacyVoiceClone = MembershipStatus(active = isLegacyVoiceCloneActive())
        )
    }

    fun save(userId: Int, response: MembershipBenefitsResponse) {
        preferenceManager.edit {
            putInt(KEY_USER_ID, userId)
            // A null status object or a non-true flag is stored as false.
            putBoolean(KEY_MEMBERSHIP_ACTIVE, response.membership?.active == true)
            putBoolean(KEY_LEGACY_VOICE_CLONE_ACTIVE, response.legacyVoiceClone?.active == true)
            putLong(KEY_CACHE_AT, System.currentTimeMillis())
        }
    }

    fun clear() {
        preferenceManager.remove(KEY_MEMBERSHIP_ACTIVE)
        preferenceManager.remove(KEY_LEGACY_VOICE_CLONE_ACTIVE)
        preferenceManager.remove(KEY_CACHE_AT)
        preferenceManager.remove(KEY_USER_ID)
    }

    /**
     * Reads the stored flag directly, without the user-id match that getCachedBenefits applies.
     */
    fun isMembershipActive(): Boolean = preferenceManager.getBoolean(KEY_MEMBERSHIP_ACTIVE)

    fun isLegacyVoiceCloneActive(): Boolean = preferenceManager.getBoolean(KEY_LEGACY_VOICE_CLONE_ACTIVE)

    companion object {
        private const val KEY_USER_ID = "membership_benefits_user_id"
        private const val KEY_MEMBERSHIP_ACTIVE = "membership_benefits_membership_active"
        private const val KEY_LEGACY_VOICE_CLONE_ACTIVE = "membership_benefits_legacy_voice_clone_active"
        private const val KEY_CACHE_AT = "membership_benefits_cache_at"
    }
}
