/*
 * Stores a PromptConfig field by field under keys that share the "profile_" prefix, and rebuilds
 * it on read. saveProfile writes every field inside one edit block, and getProfile reads them
 * back. Absent numbers are saved as 0 and turned back into null on read. hasProfile looks only at
 * the mode key. clearProfile drops every key with the prefix, which covers all keys declared
 * below.
 */
package com.pelbetia.callassistant.data.session

import preference.PreferenceManager

import com.pelbetia.callassistant.data.models.PromptConfig
import com.pelbetia.callassistant.data.models.PromptTemplates
import com.pelbetia.callassistant.data.models.PromptVars

import javax.inject.Inject
import javax.inject.Singleton

/**
 * 角色档案缓存 — 将 PromptConfig 按字段保存到本地偏好设置。
 */
@Singleton
class ProfilePreference @Inject constructor(
    private val preferenceManager: PreferenceManager
) {
    /**
     * Checks only the mode key, so this can be true while getProfile still returns null because
     * the source or the active model key is absent.
     */
    fun hasProfile(): Boolean {
        return preferenceManager.sharedPreferences.contains(KEY_MODE)
    }

    fun getProfile(): PromptConfig? {
        // Mode, source and active model key are required. If any one is missing, the whole profile
        // reads as null.
        val mode = preferenceManager.sharedPreferences.getString(KEY_MODE, null) ?: return null
        val source = preferenceManager.sharedPreferences.getString(KEY_SOURCE, null) ?: return null
        val activeModelKey = preferenceManager.sharedPreferences.getString(KEY_ACTIVE_MODEL_KEY, null) ?: return null
        
        // Missing prompt variables read back as empty strings, while the optional greeting strings
        // stay null.
        return PromptConfig(
            mode = mode,
            source = source,
            activeModelKey = activeModelKey,
            activeModelSource = preferenceManager.sharedPreferences.getString(KEY_ACTIVE_MODEL_SOURCE, null),
            promptVars = PromptVars(
                ownerName = preferenceManager.sharedPreferences.getString(KEY_OWNER_NAME, null) ?: "",
                assistantName = preferenceManager.sharedPreferences.getString(KEY_ASSISTANT_NAME, null) ?: "",
                defaultUserName = preferenceManager.sharedPreferences.getString(KEY_DEFAULT_USER_NAME, null) ?: "",
                greetingTemplate = preferenceManager.sharedPreferences.getString(KEY_GREETING_TEMPLATE, null) ?: ""
            ),
            promptTemplates = preferenceManager.sharedPreferences.getString(KEY_TPL_MODEL_KEY, null)?.let {
                // The stored template model key decides whether templates exist at all. Without
                // it, promptTemplates is null; with it, any missing template text becomes an empty
                // string.
                PromptTemplates(
                    modelKey = it,
                    systemPromptTemplate = preferenceManager.sharedPreferences.getString(KEY_TPL_SYSTEM_PROMPT, null) ?: "",
                    speakingStyleTemplate = preferenceManager.sharedPreferences.getString(KEY_TPL_SPEAKING_STYLE, null) ?: "",
                    characterManifestTemplate = preferenceManager.sharedPreferences.getString(KEY_TPL_CHARACTER_MANIFEST, null) ?: ""
                )
            },
            greetingType = preferenceManager.sharedPreferences.getString(KEY_GREETING_TYPE, null),
            greetingAudioAssetKey = preferenceManager.sharedPreferences.getString(KEY_GREETING_AUDIO_ASSET_KEY, null),
            greetingAudioUrl = preferenceManager.sharedPreferences.getString(KEY_GREETING_AUDIO_URL, null),
            greetingAudioDurationMs = preferenceManager.getLong(KEY_GREETING_AUDIO_DURATION_MS).takeIf { it > 0 },
            greetingAudioSampleRate = preferenceManager.sharedPreferences.getInt(KEY_GREETING_AUDIO_SAMPLE_RATE, 0).takeIf { it > 0 },
            greetingAudioCodec = preferenceManager.sharedPreferences.getString(KEY_GREETING_AUDIO_CODEC, null)
        )
    }

    fun saveProfile(config: PromptConfig) {
        preferenceManager.edit {
            putString(KEY_MODE, config.mode)
            putString(KEY_SOURCE, config.source)
            putString(KEY_ACTIVE_MODEL_KEY, config.activeModelKey)
            putString(KEY_ACTIVE_MODEL_SOURCE, config.activeModelSource)
            putString(KEY_GREETING_TYPE, config.greetingType)
            putString(KEY_GREETING_AUDIO_ASSET_KEY, config.greetingAudioAssetKey)
            putString(KEY_GREETING_AUDIO_URL, config.greetingAudioUrl)
            // The long and int keys cannot hold null here, so 0 marks an absent value, and
            // getProfile maps it back to null.
            putLong(KEY_GREETING_AUDIO_DURATION_MS, config.greetingAudioDurationMs ?: 0L)
            putInt(KEY_GREETING_AUDIO_SAMPLE_RATE, config.greetingAudioSampleRate ?: 0)
            putString(KEY_GREETING_AUDIO_CODEC, config.greetingAudioCodec)
            
            // Prompt variables are always written, unlike the templates below, which may be
            // removed.
            putString(KEY_OWNER_NAME, config.promptVars.ownerName)
            putString(KEY_ASSISTANT_NAME, config.promptVars.assistantName)
            putString(KEY_DEFAULT_USER_NAME, config.promptVars.defaultUserName)
            putString(KEY_GREETING_TEMPLATE, config.promptVars.greetingTemplate)
            
            // When promptTemplates is null, the template keys are removed, so templates from an
            // earlier save do not read back with this profile.
            config.promptTemplates?.let {
                putString(KEY_TPL_MODEL_KEY, it.modelKey)
                putString(KEY_TPL_SYSTEM_PROMPT, it.systemPromptTemplate)
                putString(KEY_TPL_SPEAKING_STYLE, it.speakingStyleTemplate)
                putString(KEY_TPL_CHARACTER_MANIFEST, it.characterManifestTemplate)
            } ?: listOf(KEY_TPL_MODEL_KEY, KEY_TPL_SYSTEM_PROMPT, KEY_TPL_SPEAKING_STYLE, KEY_TPL_CHARACTER_MANIFEST).forEach { remove(it) }
        }
    }

    fun clearProfile() {
        // Relies on every key below starting with "profile_". A new key must keep that prefix, or
        // it will survive clearProfile.
        preferenceManager.removeWithPrefix("profile_")
    }

    companion object {
        /**
         * Core fields: getProfile needs mode, source and the active model key to return anything.
         */
        private const val KEY_MODE = "profile_mode"
        private const val KEY_SOURCE = "profile_source"
        private const val KEY_ACTIVE_MODEL_KEY = "profile_active_model_key"
        private const val KEY_ACTIVE_MODEL_SOURCE = "profile_active_model_source"
        private const val KEY_GREETING_TYPE = "profile_greeting_type"
        private const val KEY_GREETING_AUDIO_ASSET_KEY = "profile_greeting_audio_asset_key"
        private const val KEY_GREETING_AUDIO_URL = "profile_greeting_audio_url"
        private const val KEY_GREETING_AUDIO_DURATION_MS = "profile_greeting_audio_duration_ms"
        private const val KEY_GREETING_AUDIO_SAMPLE_RATE = "profile_greeting_audio_sample_rate"
        private const val KEY_GREETING_AUDIO_CODEC = "profile_greeting_audio_codec"
        
        /**
         * Prompt variable keys. Each one reads back as an empty string when missing.
         */
        private const val KEY_OWNER_NAME = "profile_owner_name"
        private const val KEY_ASSISTANT_NAME = "profile_assistant_name"
        private const val KEY_DEFAULT_USER_NAME = "profile_default_user_name"
        private const val KEY_GREETING_TEMPLATE = "profile_greeting_template"
        
        /**
         * Template keys. The model key alone decides whether templates are rebuilt.
         */
        private const val KEY_TPL_MODEL_KEY = "profile_tpl_model_key"
        private const val KEY_TPL_SYSTEM_PROMPT = "profile_tpl_system_prompt"
        private const val KEY_TPL_SPEAKING_STYLE = "profile_tpl_speaking_style"
        private const val KEY_TPL_CHARACTER_MANIFEST = "profile_tpl_character_manifest"
    }
}
