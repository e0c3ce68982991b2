/*
 * Request body carrying the reason for deleting an account.
 */
package com.pelbetia.callassistant.data.models

data class DeleteAccountRequest(
    val reason: String
)
