package state

import javax.inject.Inject
import javax.inject.Singleton

/** The earlier screening service's call state; it keeps none yet. */
@Singleton
class CallStateHolder @Inject constructor()
