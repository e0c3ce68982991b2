/*
 * Wraps a list of SceneConfig items returned as one response.
 */
package com.pelbetia.callassistant.data.models

data class ScenesResponse(
    val items: List<SceneConfig>
)
