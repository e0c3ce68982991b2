/*
 * Carries the contact route decision as JSON key contact_route_decision, which defaults to "user".
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class DeviceContactsRoutingPolicy(
    @SerializedName("contact_route_decision") val contactRouteDecision: String = "user"
)
