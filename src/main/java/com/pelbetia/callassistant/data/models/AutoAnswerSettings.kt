package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * 后端保存的全接听 / 自定义场景配置。
 */
data class AutoAnswerSettings(
    @SerializedName("full_auto_enabled") val fullAutoEnabled: Boolean = false,
    @SerializedName("notify_when_identified") val notifyWhenIdentified: Boolean = false,
    @SerializedName("custom_scene_mode_enabled") val customSceneModeEnabled: Boolean = false,
    @SerializedName("authorized_scene_keys") val authorizedSceneKeys: List<String> = emptyList(),
    @SerializedName("scope_mode") val scopeMode: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)
