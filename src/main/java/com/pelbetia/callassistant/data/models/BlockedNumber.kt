/*
 * Blocked number entry whose text fields default to empty strings; only location is non-nullable.
 */
package com.pelbetia.callassistant.data.models

data class BlockedNumber(
    val id: String,
    val phone: String? = "",
    val maskedPhone: String? = "",
    val remark: String? = "",
    val location: String = ""
)
