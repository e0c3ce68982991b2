/*
 * Wraps the list of call messages sent under the JSON key items.
 */
package com.pelbetia.callassistant.data.models

data class CallMessageListResponse(
    val items: List<CallMessage>,
)
