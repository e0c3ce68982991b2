/*
 * Holds the prompt setup that Gson maps from JSON, using the snake_case keys named in each
 * @SerializedName, while mode and source keep their property names.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only mode, source, activeModelKey and promptVars lack defaults; the templates, model source and
 * greeting audio fields default to null when built in Kotlin.
 */
data class PromptConfig(
    val mode: String,
    val source: String,
    @SerializedName("active_model_key")
    val activeModelKey: String,
    @SerializedName("active_model_source")
    val activeModelSource: String? = null,
    @SerializedName("prompt_vars")
    val promptVars: PromptVars,
    @SerializedName("prompt_templates")
    val promptTemplates: PromptTemplates? = null,
    @SerializedName("greeting_type")
    val greetingType: String? = null,
    @SerializedName("greeting_audio_asset_key")
    val greetingAudioAssetKey: String? = null,
    @SerializedName("greeting_audio_url")
    val greetingAudioUrl: String? = null,
    @SerializedName("greeting_audio_duration_ms")
    val greetingAudioDurationMs: Long? = null,
    @SerializedName("greeting_audio_sample_rate")
    val greetingAudioSampleRate: Int? = null,
    @SerializedName("greeting_audio_codec")
    val greetingAudioCodec: String? = null
)
