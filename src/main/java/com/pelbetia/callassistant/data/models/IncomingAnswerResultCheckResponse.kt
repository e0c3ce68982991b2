/*
 * The reply to an incoming-call answer result check, read from snake_case JSON keys.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so absent keys leave zero, false or empty values.
 */
data class IncomingAnswerResultCheckResponse(
    val status: String = "",
    @SerializedName("service_received")
    val serviceReceived: Boolean = false,
    @SerializedName("should_notify_user")
    val shouldNotifyUser: Boolean = false,
    @SerializedName("retry_after_sec")
    val retryAfterSec: Int = 0,
    @SerializedName("checked_at_ms")
    val checkedAtMs: Long = 0
)
