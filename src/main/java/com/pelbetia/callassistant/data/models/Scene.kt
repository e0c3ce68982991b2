/*
 * A scene with an id and a name, enabled by default when not specified.
 */
package com.pelbetia.callassistant.data.models

data class Scene(
    val id: String,
    val name: String,
    val isEnabled: Boolean = true
)
