package overlay

/** Hands the incoming-call screens' end-call action to the service that screened the call. */
object CallActionBridge {
    private var endCallCallback: (() -> Unit)? = null

    fun setEndCallCallback(callback: () -> Unit) {
        endCallCallback = callback
    }

    fun endCall() {
        endCallCallback?.invoke()
    }
}
