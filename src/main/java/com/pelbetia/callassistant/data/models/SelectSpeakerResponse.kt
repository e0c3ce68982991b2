/*
 * Gson maps the JSON key selected_speaker_id onto selectedSpeakerId.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class SelectSpeakerResponse(
    @SerializedName("selected_speaker_id")
    val selectedSpeakerId: String
)
