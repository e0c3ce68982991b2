/*
 * A scene key and name pair, read from the JSON fields scene_key and scene_name.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class SceneOption(
    @SerializedName("scene_key")
    val sceneKey: String,
    @SerializedName("scene_name")
    val sceneName: String
)
