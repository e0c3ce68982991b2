package util

import android.content.Context
import android.widget.Toast

/** Short toasts by resource id, with the application's context. */
object AppToast {
    /**
     * Set by init; show before init throws, since the property is lateinit.
     */
    private lateinit var context: Context

    fun init(context: Context) {
        // Keeps only the application context, so no activity is held by this object.
        this.context = context.applicationContext
    }

    fun show(resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}
