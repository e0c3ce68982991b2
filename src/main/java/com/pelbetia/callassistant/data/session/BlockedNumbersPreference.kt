/*
 * Persists the blocked-number list as one JSON string in preferences; saveBlockedNumbers replaces
 * the whole list and getBlockedNumbers parses it back.
 */
package com.pelbetia.callassistant.data.session

import preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbetia.callassistant.data.models.BlockedNumber

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BlockedNumbersPreference @Inject constructor(
    private val preferenceManager: PreferenceManager
) {
    private val gson = Gson()
    /**
     * The TypeToken keeps the generic element type, so Gson rebuilds BlockedNumber objects rather
     * than generic maps.
     */
    private val listType = object : TypeToken<List<BlockedNumber>>() {}.type

    fun saveBlockedNumbers(numbers: List<BlockedNumber>) {
        preferenceManager.putString(KEY_BLOCKED_NUMBERS_JSON, gson.toJson(numbers))
    }

    fun getBlockedNumbers(): List<BlockedNumber> {
        val json = preferenceManager.sharedPreferences.getString(KEY_BLOCKED_NUMBERS_JSON, null) ?: return emptyList()

        // Unparsable JSON falls back to an empty list instead of throwing, the same result as a
        // missing key.
        return runCatching {
            gson.fromJson<List<BlockedNumber>>(json, listType)
        }.getOrDefault(emptyList())
    }

    companion object {
        private const val KEY_BLOCKED_NUMBERS_JSON = "blocked_numbers_json"
    }
}
