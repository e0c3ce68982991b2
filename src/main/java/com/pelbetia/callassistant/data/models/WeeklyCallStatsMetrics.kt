/*
 * Holds three weekly figures: AI-answered calls, AI answer duration in seconds and harassment
 * intercepts, each defaulting to zero.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class WeeklyCallStatsMetrics(
    @SerializedName("ai_answered_count")
    val aiAnsweredCount: Int = 0,
    @SerializedName("ai_answer_duration_sec")
    val aiAnswerDurationSec: Int = 0,
    @SerializedName("harassment_intercept_count")
    val harassmentInterceptCount: Int = 0
)
