/*
 * Request body carrying a single token for a refresh call.
 */
package com.pelbetia.callassistant.data.models

data class RefreshTokenRequest(
    val token: String
)
