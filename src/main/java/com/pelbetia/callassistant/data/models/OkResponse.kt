/*
 * Reply body carrying a single required ok flag.
 */
package com.pelbetia.callassistant.data.models

data class OkResponse(val ok: Boolean)
