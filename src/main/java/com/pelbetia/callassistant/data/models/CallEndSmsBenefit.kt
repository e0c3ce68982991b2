/*
 * Describes the call-end SMS allowance, either an unlimited flag or a monthly limit with used and
 * remaining counts, plus the user's opt-in.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class CallEndSmsBenefit(
    val unlimited: Boolean = false,
    @SerializedName("monthly_limit") val monthlyLimit: Int? = null,
    val used: Int? = null,
    val remaining: Int? = null,
    @SerializedName("enabled_by_user") val enabledByUser: Boolean = false
)
