/*
 * Membership benefits reply: current and legacy voice-clone statuses share MembershipStatus, plus
 * feature benefits; each part defaults to null.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class MembershipBenefitsResponse(
    val membership: MembershipStatus? = null,
    @SerializedName("legacy_voice_clone")
    val legacyVoiceClone: MembershipStatus? = null,
    val features: MembershipFeatures? = null
)
