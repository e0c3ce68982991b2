/*
 * Maps one release entry of an update feed, binding snake_case JSON keys to Kotlin properties
 * through SerializedName, while the free-form extension object stays a raw JsonObject.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class AppUpdateRelease(
    @SerializedName("release_id")
    val releaseId: Long = 0L,
    val platform: String? = null,
    val vendors: List<String> = emptyList(),
    @SerializedName("version_code")
    val versionCode: Long = 0L,
    @SerializedName("version_name")
    val versionName: String? = null,
    @SerializedName("update_type")
    val updateType: String? = null,
    @SerializedName("can_skip")
    val canSkip: Boolean = true,
    val title: String? = null,
    @SerializedName("content_items")
    val contentItems: List<String> = emptyList(),
    @SerializedName("download_url")
    val downloadUrl: String? = null,
    val extension: JsonObject? = null,
    @SerializedName("published_at")
    val publishedAt: String? = null
)
