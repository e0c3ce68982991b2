/*
 * Generic result envelope; message, data and error are nullable so any of them may be absent.
 */
package com.pelbetia.callassistant.data.models

data class ApiResponse<T>(
    val success: Boolean,
    val message: String? = null,
    val data: T? = null,
    val error: String? = null
)
