/*
 * Request body for a greeting preview, which sends mode "realtime" when built with no argument.
 */
package com.pelbetia.callassistant.data.models

data class GreetingPreviewRequest(
    val mode: String = "realtime"
)
