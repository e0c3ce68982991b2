/*
 * Holds one update's release id, title, content lines and forced flag.
 */
package com.pelbetia.callassistant.data.models

data class AppUpdateInfo(
    val releaseId: Long,
    val title: String,
    val contentItems: List<String>,
    val forced: Boolean
)
