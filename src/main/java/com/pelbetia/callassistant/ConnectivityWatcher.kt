package com.pelbetia.callassistant

import android.net.ConnectivityManager
import io.flutter.plugin.common.EventChannel.EventSink

/** Reports network availability to a listening UI; [service] is the ConnectivityManager. */
class ConnectivityWatcher(val service: Any) {
    var eventSink: EventSink? = null
    var networkCallback: ConnectivityManager.NetworkCallback? = null

    /** Unregisters the callback and forgets the sink. */
    fun stop() {
        // runCatching swallows the error from an unregistered callback or a wrong service type, so
        // stop can be called twice.
        networkCallback?.let { runCatching { (service as ConnectivityManager).unregisterNetworkCallback(it) } }
        networkCallback = null
        eventSink = null
    }
}
