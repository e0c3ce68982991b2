package display

import android.content.Context
import android.view.WindowManager

/** A context for windows drawn over other apps on the given display. */
object OverlayContexts {
    @JvmStatic
    fun create(displayContext: Context): Context =
        displayContext.createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null)
}
