/*
 * Share image state for a call, all optional: status, url, error and updated_at time.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class CallShareImage(
    val status: String? = null,
    val url: String? = null,
    val error: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
