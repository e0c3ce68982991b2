/*
 * One scene's reply requirement as read through Gson; the id is accepted from either "id" or
 * "requirement_id", and is written back out as "id".
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class SceneReplyRequirementItem(
    @SerializedName(value = "id", alternate = ["requirement_id"])
    val requirementId: String? = null,
    @SerializedName("scene_key")
    val sceneKey: String,
    @SerializedName("scene_name")
    val sceneName: String,
    val requirement: String,
    val enabled: Boolean = false,
    @SerializedName("updated_at")
    val updatedAt: String? = null
)
