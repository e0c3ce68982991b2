/*
 * Caches the speaker list as Gson JSON in shared preferences together with the time it was saved.
 * It also keeps the selected speaker id and name, both on disk and in StateFlows that are read
 * from preferences once at construction. A JSON set of ids the user deleted is tracked separately.
 * Selection writes go to preferences first and then update the flows, and clear() removes every
 * key and resets both flows.
 */
package com.pelbetia.callassistant.data.session

import preference.PreferenceManager
import com.google.gson.Gson
import com.pelbetia.callassistant.data.models.SpeakerListResponse
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class VoiceSpeakerCachePreference @Inject constructor(
    private val preferenceManager: PreferenceManager,
) {

    companion object {
        /** 当前选中音色名称 */
        private const val KEY_SELECTED_SPEAKER_NAME = "selected_speaker_name"
        private const val KEY_SPEAKER_CACHE_JSON = "voice_speaker_cache_json"
        private const val KEY_SPEAKER_CACHE_AT = "voice_speaker_cache_at"
        private const val KEY_SELECTED_SPEAKER_ID = "selected_speaker_id"
        /** 已被用户主动删除的音色 ID 集合 */
        private const val KEY_DELETED_SPEAKER_IDS = "deleted_speaker_ids"
    }

    private val gson = Gson()

    /**
     * Seeded only at construction, so later changes reach observers only through
     * saveSelectedSpeaker or clear, not through direct writes to the preference key.
     */
    private val _selectedSpeakerId = MutableStateFlow<String?>(
        preferenceManager.sharedPreferences.getString(KEY_SELECTED_SPEAKER_ID, null)
    )
    val selectedSpeakerId: StateFlow<String?> = _selectedSpeakerId.asStateFlow()

    /**
     * A missing stored name becomes "", which keeps this flow non-null.
     */
    private val _selectedSpeakerName = MutableStateFlow(
        preferenceManager.sharedPreferences.getString(KEY_SELECTED_SPEAKER_NAME, null).orEmpty()
    )
    val selectedSpeakerName: StateFlow<String> = _selectedSpeakerName.asStateFlow()

    fun getSpeakers(): SpeakerListResponse? {
        val speakersJson = preferenceManager.sharedPreferences.getString(KEY_SPEAKER_CACHE_JSON, null)
            ?: return null
        // Malformed or incompatible JSON gives null instead of throwing, the same result as a
        // missing key.
        return runCatching {
            gson.fromJson(speakersJson, SpeakerListResponse::class.java)
        }.getOrNull()
    }

    fun saveSpeakers(response: SpeakerListResponse) {
        preferenceManager.putString(KEY_SPEAKER_CACHE_JSON, gson.toJson(response))
        // Wall-clock millis written with each save, so getCacheAt reports when the current cached
        // JSON was stored.
        preferenceManager.putLong(KEY_SPEAKER_CACHE_AT, System.currentTimeMillis())
    }

    fun getCacheAt(): Long = preferenceManager.getLong(KEY_SPEAKER_CACHE_AT)

    fun clear() {
        preferenceManager.remove(KEY_SPEAKER_CACHE_JSON)
        preferenceManager.remove(KEY_SPEAKER_CACHE_AT)
        preferenceManager.remove(KEY_SELECTED_SPEAKER_ID)
        preferenceManager.remove(KEY_SELECTED_SPEAKER_NAME)
        preferenceManager.remove(KEY_DELETED_SPEAKER_IDS)
        // Flows are reset after the keys are removed, so observers see the same empty state as the
        // store: a null id and "".
        _selectedSpeakerId.value = null
        _selectedSpeakerName.value = ""
    }

    /**
     * Delegates to saveSpeakers, so official and general lists share one cache key, and saving
     * either replaces the other.
     */
    fun saveOfficialSpeakers(response: SpeakerListResponse) {
        saveSpeakers(response)
    }

    fun getOfficialSpeakers(): SpeakerListResponse? = getSpeakers()

    fun getSelectedSpeakerId(): String? = _selectedSpeakerId.value

    fun getSelectedSpeakerName(): String = _selectedSpeakerName.value

    fun saveSelectedSpeaker(speakerId: String?, speakerName: String?) {
        preferenceManager.edit {
            putString(KEY_SELECTED_SPEAKER_ID, speakerId)
            putString(KEY_SELECTED_SPEAKER_NAME, speakerName)
        }
        // The flows are updated after the edit, and a null name is exposed as "".
        _selectedSpeakerId.value = speakerId
        _selectedSpeakerName.value = speakerName.orEmpty()
    }

    /** 标记音色已被用户删除 */
    fun markSpeakerAsDeleted(speakerId: String) {
        // Read-modify-write of the whole set; adding an id already present leaves the set
        // unchanged but still rewrites the key.
        val deleted = getDeletedSpeakerIds().toMutableSet()
        deleted.add(speakerId)
        preferenceManager.putString(KEY_DELETED_SPEAKER_IDS, gson.toJson(deleted))
    }

    fun getDeletedSpeakerIds(): Set<String> {
        val json = preferenceManager.sharedPreferences.getString(KEY_DELETED_SPEAKER_IDS, null)
            ?: return emptySet()
        // Gson reads into a raw Set; any parse failure gives an empty set, the same as a missing
        // key.
        return runCatching {
            @Suppress("UNCHECKED_CAST")
            gson.fromJson(json, Set::class.java) as Set<String>
        }.getOrDefault(emptySet())
    }

    fun clearDeletedSpeakerIds() {
        preferenceManager.remove(KEY_DELETED_SPEAKER_IDS)
    }
}
