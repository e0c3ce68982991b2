package com.pelbetia.callassistant

import io.flutter.plugin.common.EventChannel.EventSink

/** Holds the event sink of a stream the UI listens to, while it listens. */
class EventRelay {
    /**
     * Null while nothing listens; check it before sending.
     */
    var eventSink: EventSink? = null
}
