/*
 * Push device call result; each field is nullable and defaults to null.
 */
package com.pelbetia.callassistant.data.models

data class PushDeviceResponse(
    val ok: Boolean? = null,
    val message: String? = null,
    val detail: String? = null
)
