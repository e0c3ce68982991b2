/*
 * A scene requirement keyed by sceneId, with an optional requirementId; it is enabled by default.
 */
package com.pelbetia.callassistant.data.models

data class SceneRequirement(
    val id: String,
    val requirementId: String? = null,
    val sceneId: String,
    val sceneName: String,
    val requirement: String,
    val enabled: Boolean = true
)
