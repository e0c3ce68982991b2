/*
 * Carries a voice clone job's status as reported to the app.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Job id, speaker id and state are required; status text, failure reason and upstream code and
 * message default to null.
 */
data class VoiceCloneJobStatusResponse(
    @SerializedName("job_id")
    val jobId: String,
    @SerializedName("speaker_id")
    val speakerId: String,
    val state: String,
    @SerializedName("status_text")
    val statusText: String? = null,
    @SerializedName("failure_reason")
    val failureReason: String? = null,
    @SerializedName("upstream_status_code")
    val upstreamStatusCode: Int? = null,
    @SerializedName("upstream_message")
    val upstreamMessage: String? = null
)
