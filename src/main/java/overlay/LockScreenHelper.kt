package overlay

import android.app.Activity

/** Lets an activity show over the lock screen and wake the screen. */
object LockScreenHelper {
    fun showOnLockScreen(activity: Activity) = activity.setShowWhenLocked(true)

    fun turnScreenOn(activity: Activity) = activity.setTurnScreenOn(true)
}
