/*
 * Pairs a numeric id with a title string; neither field has a default, so both must be given.
 */
package com.pelbetia.callassistant.data.models

data class CallTodo(
    val id: Int,
    val title: String,
)
