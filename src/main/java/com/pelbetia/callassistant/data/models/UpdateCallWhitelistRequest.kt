/*
 * Pairs a phone number with a remark for a whitelist update.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class UpdateCallWhitelistRequest(
    @SerializedName("phone_number") val phoneNumber: String,
    val remark: String
)
