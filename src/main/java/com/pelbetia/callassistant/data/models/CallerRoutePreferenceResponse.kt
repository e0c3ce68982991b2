/*
 * Reads ok, decision_id and route from JSON; missing fields fall back to false or empty strings.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class CallerRoutePreferenceResponse(
    val ok: Boolean = false,
    @SerializedName("decision_id") val decisionId: String = "",
    val route: String = "",
)
