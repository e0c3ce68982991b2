/*
 * Carries the text of one feedback entry as a request body.
 */
package com.pelbetia.callassistant.data.models

data class SubmitFeedbackRequest(
    val content: String
)
