/*
 * Request body that sends the caller's number under the JSON key caller_number.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class IncomingAllowAnswerRequest(
    @SerializedName("caller_number") val callerNumber: String
)
