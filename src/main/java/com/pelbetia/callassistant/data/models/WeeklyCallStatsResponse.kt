/*
 * Wraps the weekly metrics, defaulting to an all-zero metrics object.
 */
package com.pelbetia.callassistant.data.models

data class WeeklyCallStatsResponse(
    val metrics: WeeklyCallStatsMetrics = WeeklyCallStatsMetrics()
)
