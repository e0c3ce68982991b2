/*
 * Request body that Gson serializes; each SerializedName maps a camelCase property to its
 * snake_case JSON key.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * The four name and template fields are required, mode defaults to "realtime", and the other
 * optional fields default to null.
 */
data class UpdatePromptConfigRequest(
    val mode: String? = "realtime",
    @SerializedName("active_model_key") val activeModelKey: String? = null,
    @SerializedName("owner_name") val ownerName: String,
    @SerializedName("assistant_name") val assistantName: String,
    @SerializedName("default_user_name") val defaultUserName: String,
    @SerializedName("greeting_template") val greetingTemplate: String,
    @SerializedName("greeting_type") val greetingType: String? = null,
    @SerializedName("greeting_audio_asset_key") val greetingAudioAssetKey: String? = null
)
