package com.pelbetia.callassistant;

/** What sending one pending execution came to, in the order drainPending reads the ordinals. */
public enum ExecutionResult {
    /**
     * drainPending reads ordinals, so reordering or inserting constants changes its results.
     */
    DONE,
    IN_FLIGHT,
    PAUSED,
    RETRY
}
