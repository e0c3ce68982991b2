/*
 * Request body pairing a route with a decision id, which Gson writes as decision_id.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class CallerRoutePreferenceRequest(
    @SerializedName("decision_id") val decisionId: String,
    val route: String,
)
