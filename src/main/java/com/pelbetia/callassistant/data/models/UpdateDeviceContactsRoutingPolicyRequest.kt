/*
 * Wraps one contact routing decision string, sent under the key contact_route_decision.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class UpdateDeviceContactsRoutingPolicyRequest(
    @SerializedName("contact_route_decision") val contactRouteDecision: String
)
