package appbase

import android.content.Intent

/** The route a launch intent asks for: its "initial_route" extra. */
object IntentRoutes {
    /**
     * Null when the intent is null or lacks the extra.
     */
    fun routeOf(intent: Intent?): String? = intent?.getStringExtra("initial_route")
}
