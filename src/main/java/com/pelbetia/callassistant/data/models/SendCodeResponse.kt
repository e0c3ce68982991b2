/*
 * Response model in which ok is the only non-nullable field; the others are nullable, with
 * snake_case keys mapped by SerializedName, and sendResult is typed Any?.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class SendCodeResponse(
    val ok: Boolean,
    val mobile: String? = null,
    @SerializedName("ttl_seconds") val ttlSeconds: Int? = null,
    @SerializedName("daily_count") val dailyCount: Int? = null,
    @SerializedName("daily_limit") val dailyLimit: Int? = null,
    val error: String? = null,
    @SerializedName("send_result") val sendResult: Any? = null
)
