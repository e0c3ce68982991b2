/*
 * Holds the route decision and client action, each null when its JSON key is absent.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class EffectiveDecision(
    @SerializedName("route_decision") val routeDecision: String? = null,
    @SerializedName("client_action") val clientAction: String? = null,
)
