package core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The scope for work that outlives a screen or service call. */
object AppCoroutineScopes {
    /**
     * SupervisorJob keeps one child's failure from cancelling the rest. The scope is never
     * cancelled.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
