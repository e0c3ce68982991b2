/*
 * Request carrying one requirement string, with mode defaulting to "realtime".
 */
package com.pelbetia.callassistant.data.models

data class UpdateSceneReplyRequirementRequest(
    val mode: String = "realtime",
    val requirement: String
)
