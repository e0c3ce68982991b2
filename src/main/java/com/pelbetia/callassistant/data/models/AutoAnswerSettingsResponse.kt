/*
 * Reply pairing the selectable route scene options with the saved auto-answer settings, which may
 * be null.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class AutoAnswerSettingsResponse(
    @SerializedName("route_scene_options") val routeSceneOptions: List<SceneOption> = emptyList(),
    val settings: AutoAnswerSettings? = null
)
