/*
 * Holds the official and custom speaker lists, the selected speaker id and an optional warning,
 * all read from a JSON response.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class SpeakerListResponse(
    @SerializedName("official_speakers") val officialSpeakers: List<Speaker> = emptyList(),
    @SerializedName("custom_speakers") val customSpeakers: List<Speaker> = emptyList(),
    @SerializedName("selected_speaker_id") val selectedSpeakerId: String? = null,
    val warning: String? = null
)
