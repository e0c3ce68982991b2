/*
 * Logout request body; the token is optional and defaults to null.
 */
package com.pelbetia.callassistant.data.models

data class LogoutRequest(
    val token: String? = null
)
