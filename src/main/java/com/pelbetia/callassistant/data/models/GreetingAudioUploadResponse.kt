/*
 * Maps a greeting-audio upload reply: mode and asset_key are required, while url, duration in
 * milliseconds, sample rate and codec may be null.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class GreetingAudioUploadResponse(
    val mode: String,
    @SerializedName("asset_key") val assetKey: String,
    val url: String? = null,
    @SerializedName("duration_ms") val durationMs: Long? = null,
    @SerializedName("sample_rate") val sampleRate: Int? = null,
    val codec: String? = null,
)
