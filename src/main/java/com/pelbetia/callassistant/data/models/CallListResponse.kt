/*
 * Carries a list of call records with its total, separate counters for all calls and for the last
 * 7 and 30 days, and optional assistant activation state.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class CallListResponse(
    val items: List<CallRecord>,
    val total: Int,
    @SerializedName("total_call_count") val totalCallCount: Int = 0,
    @SerializedName("last_7_days_call_count") val last7DaysCallCount: Int = 0,
    @SerializedName("last_30_days_call_count") val last30DaysCallCount: Int = 0,
    @SerializedName("assistant_activation") val assistantActivation: AssistantActivation? = null
)
