package routing

/** The route the launcher was last asked for, by a launch or a new intent. */
object LaunchRouteTracker {
    @Volatile
    var lastRoute: String? = null
        private set

    fun track(route: String?) {
        lastRoute = route
    }
}
