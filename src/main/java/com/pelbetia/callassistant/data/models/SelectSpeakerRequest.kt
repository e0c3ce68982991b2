/*
 * Request choosing a speaker by speaker_id; mode defaults to "realtime".
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class SelectSpeakerRequest(
    @SerializedName("speaker_id")
    val speakerId: String,
    val mode: String? = "realtime"
)
