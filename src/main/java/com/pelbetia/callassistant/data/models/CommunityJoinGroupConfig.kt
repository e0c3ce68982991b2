/*
 * Holds an enabled flag, off by default, and a nullable qq string, null by default.
 */
package com.pelbetia.callassistant.data.models

data class CommunityJoinGroupConfig(
    val enabled: Boolean = false,
    val qq: String? = null,
)
