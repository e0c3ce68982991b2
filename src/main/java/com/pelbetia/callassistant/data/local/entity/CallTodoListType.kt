/*
 * Captures List<CallTodo> as a runtime type so Gson can deserialize JSON arrays despite generic
 * erasure.
 */
package com.pelbetia.callassistant.data.local.entity

import com.google.gson.reflect.TypeToken
import com.pelbetia.callassistant.data.models.CallTodo

internal class CallTodoListType : TypeToken<List<CallTodo>>()
