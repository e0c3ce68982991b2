/*
 * One transcript message of a call, decoded by Gson, with snake_case JSON keys mapped to the
 * provider turn and audio properties.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class CallMessage(
    val id: String,
    val role: String,
    val content: String,
    val timestamp: String,
    val source: String? = null,
    @SerializedName("provider_turn_id") val providerTurnId: String? = null,
    @SerializedName("audio_url") val audioUrl: String? = null,
    @SerializedName("audio_duration_ms") val audioDurationMs: Long? = null,
    @SerializedName("audio_codec") val audioCodec: String? = null,
) {
    /**
     * Case-sensitive role match; other roles leave both flags false.
     */
    val isAssistant: Boolean get() = role == "assistant"
    val isCaller: Boolean get() = role == "caller"
}
