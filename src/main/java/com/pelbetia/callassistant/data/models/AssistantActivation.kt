/*
 * Carries one enabled flag, which is true unless set otherwise.
 */
package com.pelbetia.callassistant.data.models

data class AssistantActivation(
    val enabled: Boolean = true
)
