/*
 * Bundles one device's push token, active flag and version details for Gson to serialize, using
 * the snake_case keys from each @SerializedName and vendor as is.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class PushDeviceRequest(
    val vendor: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("push_token")
    val pushToken: String,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("device_model")
    val deviceModel: String,
    @SerializedName("os_version")
    val osVersion: String,
    @SerializedName("app_version")
    val appVersion: String
)
