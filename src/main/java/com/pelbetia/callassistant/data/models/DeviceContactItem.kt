/*
 * One device contact: ID, display name, phones, labels and a favorite flag.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * isFavorite defaults to false; the other fields must be given.
 */
data class DeviceContactItem(
    @SerializedName("contact_id")
    val contactId: String,
    @SerializedName("display_name")
    val displayName: String,
    val phones: List<String>,
    val labels: List<String>,
    @SerializedName("is_favorite")
    val isFavorite: Boolean = false
)
