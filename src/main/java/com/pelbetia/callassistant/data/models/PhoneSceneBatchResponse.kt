/*
 * Holds a batch response as a list of PhoneSceneResponse items.
 */
package com.pelbetia.callassistant.data.models

data class PhoneSceneBatchResponse(val items: List<PhoneSceneResponse>)
