/*
 * Logout reply: a success flag plus the count of revoked tokens.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class LogoutResponse(
    val ok: Boolean,
    @SerializedName("revoked_tokens")
    val revokedTokens: Int
)
