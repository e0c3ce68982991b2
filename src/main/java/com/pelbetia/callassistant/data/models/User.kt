/*
 * User model plus two contact route decision values, "ai" and "user", kept as string constants.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

const val CONTACT_ROUTE_DECISION_AI = "ai"
const val CONTACT_ROUTE_DECISION_USER = "user"

/**
 * Only code that calls this constructor gets the "active" status default.
 */
data class User(
    val id: Int,
    val mobile: String,
    @SerializedName("external_user_id") val externalUserId: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    val status: String = "active"
)
