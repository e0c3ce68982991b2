/*
 * Holds the voice clone entitlement: allowed and paywall flags, both false by default, plus
 * optional source and expiry text.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class VoiceCloneBenefit(
    val allowed: Boolean = false,
    @SerializedName("paywall_required")
    val paywallRequired: Boolean = false,
    val source: String? = null,
    @SerializedName("expires_at")
    val expiresAt: String? = null
)
