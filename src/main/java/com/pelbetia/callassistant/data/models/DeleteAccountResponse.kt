/*
 * Reply to an account deletion; every field is nullable and defaults to null.
 */
package com.pelbetia.callassistant.data.models

data class DeleteAccountResponse(
    val ok: Boolean? = null,
    val message: String? = null,
    val detail: String? = null
)
