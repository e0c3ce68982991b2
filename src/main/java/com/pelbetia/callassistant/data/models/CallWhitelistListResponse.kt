/*
 * Carries whitelist entries and a total, defaulting to an empty list and zero.
 */
package com.pelbetia.callassistant.data.models

data class CallWhitelistListResponse(
    val items: List<CallWhitelistItem> = emptyList(),
    val total: Int = 0,
)
