/*
 * Wraps a feed's schema version, platform, vendor and releases; since every parameter has a
 * default, missing keys keep their defaults.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class AppUpdateReleasesResponse(
    @SerializedName("schema_version")
    val schemaVersion: Int = 0,
    val platform: String? = null,
    val vendor: String? = null,
    val releases: List<AppUpdateRelease> = emptyList()
)
