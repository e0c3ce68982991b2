/*
 * Request body pairing a mobile number with a code, both non-nullable strings.
 */
package com.pelbetia.callassistant.data.models

data class SmsLoginRequest(
    val mobile: String,
    val code: String
)
