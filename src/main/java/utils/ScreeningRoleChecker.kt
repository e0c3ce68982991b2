package utils

import android.app.role.RoleManager
import android.content.Context

/** Whether this app holds the call-screening role. */
object ScreeningRoleChecker {
    /**
     * A null service gives false rather than an exception.
     */
    fun isHeld(context: Context): Boolean =
        context.getSystemService(RoleManager::class.java)?.isRoleHeld(RoleManager.ROLE_CALL_SCREENING) == true
}
