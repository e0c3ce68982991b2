/*
 * Describes one scene by id, name and key; disabled unless set.
 */
package com.pelbetia.callassistant.data.models

data class SceneConfig(
    val id: String,
    val name: String,
    val key: String,
    val description: String? = null,
    val enabled: Boolean = false,
)
