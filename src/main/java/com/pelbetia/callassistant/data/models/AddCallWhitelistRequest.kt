/*
 * Body for adding a number to the call whitelist, with SerializedName giving snake_case JSON keys
 * to the phone and contact name fields.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Callers may omit status, which defaults to "active", and tag.
 */
data class AddCallWhitelistRequest(
    @SerializedName("phone_number")
    val phoneNumber: String,
    @SerializedName("phone_number_raw")
    val phoneNumberRaw: String,
    val status: String = "active",
    @SerializedName("contact_name")
    val contactName: String,
    val remark: String,
    val tag: String = ""
)
