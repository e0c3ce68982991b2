/*
 * Request body that identifies one decision by its decision_id string.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class IncomingAnswerResultCheckRequest(
    @SerializedName("decision_id") val decisionId: String
)
