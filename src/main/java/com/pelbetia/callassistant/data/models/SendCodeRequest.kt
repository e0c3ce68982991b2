/*
 * Request body holding only a mobile number as a string.
 */
package com.pelbetia.callassistant.data.models

data class SendCodeRequest(
    val mobile: String
)
