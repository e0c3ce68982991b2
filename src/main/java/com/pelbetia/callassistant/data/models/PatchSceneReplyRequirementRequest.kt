package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * 更新场景回复约束请求
 */
data class PatchSceneReplyRequirementRequest(
    val mode: String = "realtime",
    @SerializedName("scene_key")
    val sceneKey: String,
    val requirement: String,
    val enabled: Boolean
)
