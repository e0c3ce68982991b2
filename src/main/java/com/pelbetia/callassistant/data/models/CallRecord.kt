package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class CallRecord(
    val id: String,
    @SerializedName("caller_number") val callerNumber: String,
    @SerializedName("callee_number") val calleeNumber: String,
    @SerializedName("forwarded_owner_number") val forwardedOwnerNumber: String? = null,
    val status: String,
    @SerializedName("started_at") val startedAt: String,
    @SerializedName("ended_at") val endedAt: String? = null,
    val summary: String? = null,
    @SerializedName(value = "is_read", alternate = ["isRead"]) val isRead: Boolean = false,
    @SerializedName("recording_url") val recordingPath: String? = null,
    @SerializedName("is_recognized") val isRecognized: Boolean = false,
    @SerializedName("recognized_name") val recognizedName: String? = null,
    @SerializedName("recognized_logo") val recognizedLogo: String? = null,
    @SerializedName("recognized_marker_type") val recognizedMarkerType: String? = null,
    val todos: List<CallTodo> = emptyList(),
) {
    /**
     * Prefers the name, then the marker type; blank values count as absent, so a whitespace name
     * with marker spam gives spam, and both blank give null.
     */
    val recognizedDisplayName: String?
        get() = when {
            !recognizedName.isNullOrBlank() -> recognizedName
            !recognizedMarkerType.isNullOrBlank() -> recognizedMarkerType
            else -> null
        }
}
