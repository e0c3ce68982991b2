/*
 * Batch request carrying one device's contact items; replaceAll defaults to false and is sent as
 * replace_all.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class BatchUpsertDeviceContactsRequest(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("replace_all") val replaceAll: Boolean = false,
    val items: List<DeviceContactItem>
)
