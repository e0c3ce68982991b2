/*
 * Request body sending one access token under the key access_token.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class OneKeyLoginRequest(
    @SerializedName("access_token")
    val accessToken: String,
)
