/*
 * Wraps a list of membership SKUs; a missing list becomes empty.
 */
package com.pelbetia.callassistant.data.models

data class MembershipSkusResponse(
    val skus: List<MembershipSku> = emptyList(),
)
