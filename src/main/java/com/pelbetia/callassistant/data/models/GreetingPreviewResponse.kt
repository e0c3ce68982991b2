/*
 * Maps a greeting preview reply: mode and preview_url are required, cache_hit is false unless
 * sent, and text, speaker_id and model_key may be null.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class GreetingPreviewResponse(
    val mode: String,
    @SerializedName("preview_url") val previewUrl: String,
    val text: String? = null,
    @SerializedName("cache_hit") val cacheHit: Boolean = false,
    @SerializedName("speaker_id") val speakerId: String? = null,
    @SerializedName("model_key") val modelKey: String? = null
)
