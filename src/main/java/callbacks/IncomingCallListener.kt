package callbacks

/** Hears what becomes of an incoming call. */
interface IncomingCallListener {
    /**
     * Implementers must handle all four events, since there are no default bodies.
     */
    fun onIncomingCallAnswered()
    fun onIncomingCallDeclined()
    fun onCallStarted()
    fun onCallEnded()
}
