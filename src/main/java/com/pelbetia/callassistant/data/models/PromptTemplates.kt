/*
 * Carries a model_key and three template strings, mapped by Gson from the snake_case JSON keys set
 * in each @SerializedName.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class PromptTemplates(
    @SerializedName("model_key")
    val modelKey: String,
    @SerializedName("system_prompt_template")
    val systemPromptTemplate: String,
    @SerializedName("speaking_style_template")
    val speakingStyleTemplate: String,
    @SerializedName("character_manifest_template")
    val characterManifestTemplate: String
)
