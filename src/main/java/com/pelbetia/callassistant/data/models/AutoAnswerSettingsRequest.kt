/*
 * Request body for updating auto-answer settings; every field defaults to null, and each property
 * name is its own JSON key.
 */
package com.pelbetia.callassistant.data.models

data class AutoAnswerSettingsRequest(
    val full_auto_enabled: Boolean? = null,
    val notify_when_identified: Boolean? = null,
    val custom_scene_mode_enabled: Boolean? = null,
    val authorized_scene_keys: List<String>? = null
)
