/*
 * Response model that Gson fills from JSON; each SerializedName maps a snake_case key to its
 * property.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Gson may leave a non-null property such as promptVars null when its key is missing, since it can
 * build the object without calling this constructor; the greeting audio fields are optional.
 */
data class UpdatePromptConfigResponse(
    val mode: String,
    val source: String,
    @SerializedName("active_model_key") val activeModelKey: String,
    @SerializedName("prompt_vars") val promptVars: PromptVars,
    @SerializedName("greeting_type") val greetingType: String? = null,
    @SerializedName("greeting_audio_asset_key") val greetingAudioAssetKey: String? = null,
    @SerializedName("greeting_audio_url") val greetingAudioUrl: String? = null,
    @SerializedName("greeting_audio_duration_ms") val greetingAudioDurationMs: Long? = null,
    @SerializedName("greeting_audio_sample_rate") val greetingAudioSampleRate: Int? = null,
    @SerializedName("greeting_audio_codec") val greetingAudioCodec: String? = null
)
