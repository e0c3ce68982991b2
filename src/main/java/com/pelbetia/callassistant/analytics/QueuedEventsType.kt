package com.pelbetia.callassistant.analytics

import com.google.gson.reflect.TypeToken

import model.AnalyticsEvent

/**
 * 定义事件队列类型
 */
class QueuedEventsType : TypeToken<List<AnalyticsEvent>>()
