/*
 * A requirement listing with a mode, selectable scene options, items and a count; both lists
 * default to empty.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class SceneReplyRequirementsResponse(
    val mode: String,
    @SerializedName("scene_options")
    val sceneOptions: List<SceneOption> = emptyList(),
    val items: List<SceneReplyRequirementItem> = emptyList(),
    val count: Int = 0
)
