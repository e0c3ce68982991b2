/*
 * Membership state, with the expiry kept as a raw, nullable string.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class MembershipStatus(
    val active: Boolean = false,
    @SerializedName("expires_at")
    val expiresAt: String? = null,
)
