/*
 * Notify result: a success flag plus optional message text.
 */
package com.pelbetia.callassistant.data.models

data class CallNotifyResponse(
    val ok: Boolean,
    val message: String? = null,
)
