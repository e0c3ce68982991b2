/*
 * Request body with the same single caller_number field as the allow-answer request.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class IncomingAnswerPendingRequest(
    @SerializedName("caller_number") val callerNumber: String
)
