/*
 * Speaker model read from snake_case JSON keys, where most fields are nullable or default to
 * false. audioUrl returns the first non-null of previewUrl, demoAudioUrl and demoAudio; if only
 * demo_audio is present, that value is returned.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * isSelected and selected are separate flags read from different JSON keys, and nothing in this
 * class merges them.
 */
data class Speaker(
    @SerializedName("speaker_id") val speakerId: String,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("subtitle") val subtitle: String? = null,
    val source: String,
    val state: String? = null,
    @SerializedName("is_selected") val isSelected: Boolean = false,
    val selected: Boolean = false,
    @SerializedName("status_text") val statusText: String? = null,
    @SerializedName("demo_audio") val demoAudio: String? = null,
    // 试听音频 URL（兼容多个字段名）
    @SerializedName("demo_audio_url") val demoAudioUrl: String? = null,
    @SerializedName("preview_url") val previewUrl: String? = null,
    @SerializedName("available_training_times") val availableTrainingTimes: Int? = null,
    @SerializedName("can_edit") val canEdit: Boolean = false,
    @SerializedName("can_delete") val canDelete: Boolean = false,
    @SerializedName("can_refresh") val canRefresh: Boolean = false,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("failure_reason") val failureReason: String? = null
) {
    // 兼容多种音频字段名
    val audioUrl: String?
        get() = previewUrl ?: demoAudioUrl ?: demoAudio
}
