/*
 * Holds four strings read from snake_case JSON, and toVarsMap turns them into a map keyed by those
 * same JSON names.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class PromptVars(
    @SerializedName("owner_name")
    val ownerName: String,
    @SerializedName("assistant_name")
    val assistantName: String,
    @SerializedName("default_user_name")
    val defaultUserName: String,
    @SerializedName("greeting_template")
    val greetingTemplate: String
) {
    // Maps each annotated String field's serialized name to its value.
    fun toVarsMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        // Reads the private backing fields by reflection, so isAccessible is needed; fields
        // without @SerializedName are skipped.
        this::class.java.declaredFields.forEach { field ->
            field.getAnnotation(SerializedName::class.java)?.let { annotation ->
                field.isAccessible = true
                (field.get(this) as? String)?.let { value ->
                    map[annotation.value] = value
                }
            }
        }
        // For example, ownerName "A" gives the entry "owner_name" to "A"; null values are left
        // out.
        return map
    }
}
