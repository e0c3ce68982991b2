/*
 * Reply to creating a voice clone job: job and speaker IDs plus status and upstream details.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only jobId and speakerId have no default; every other field may be null.
 */
data class CreateVoiceCloneJobResponse(
    @SerializedName("job_id") val jobId: String,
    @SerializedName("speaker_id") val speakerId: String,
    val status: String? = null,
    val state: String? = null,
    @SerializedName("status_text") val statusText: String? = null,
    @SerializedName("upstream_status_code") val upstreamStatusCode: Int? = null,
    @SerializedName("upstream_message") val upstreamMessage: String? = null
)
