/*
 * Request body that carries the caller number under the JSON key caller_number.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class IncomingRefuseAnswerRequest(
    @SerializedName("caller_number")
    val callerNumber: String
)
