/*
 * Maps one whitelist entry from JSON: Gson uses the SerializedName annotations to read snake_case
 * keys such as phone_number and match_count into camelCase properties.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, which also gives Kotlin a no-argument constructor for Gson to
 * start from, so keys missing from the JSON leave empty strings, zero counts and false flags;
 * timestamps stay raw strings, unparsed.
 */
data class CallWhitelistItem(
    val id: Int = 0,
    @SerializedName("phone_number") val phoneNumber: String = "",
    @SerializedName("phone_number_raw") val phoneNumberRaw: String = "",
    val status: String = "",
    @SerializedName("contact_name") val contactName: String = "",
    val remark: String = "",
    val tag: String = "",
    val source: String = "",
    @SerializedName("match_action") val matchAction: String = "",
    @SerializedName("notify_enabled") val notifyEnabled: Boolean = false,
    @SerializedName("callback_enabled") val callbackEnabled: Boolean = false,
    @SerializedName("callback_target") val callbackTarget: String = "",
    @SerializedName("match_count") val matchCount: Int = 0,
    @SerializedName("last_matched_at") val lastMatchedAt: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = "",
)
