package overlay

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.pelbetia.callassistant.NativeRuntimeManager

/** A small window over other apps while a screened call rings: who is calling and an end-call button. */
object FloatingCallOverlay {
    private var view: View? = null
    private var endCallCallback: (() -> Unit)? = null

    fun setEndCallCallback(callback: () -> Unit) {
        endCallCallback = callback
    }

    fun show(context: Context, sceneName: String?) {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFDFDFE.toInt())
            addView(TextView(context).apply { text = sceneName ?: "来电" })
            addView(Button(context).apply {
                text = "挂断"
                setOnClickListener { endCallCallback?.invoke(); hide() }
            })
        }
        context.getSystemService(WindowManager::class.java)!!.addView(layout, NativeRuntimeManager.createLayoutParams(context))
        view = layout
    }

    fun hide() {
        val shown = view ?: return
        view = null
        runCatching { shown.context.getSystemService(WindowManager::class.java)!!.removeView(shown) }
    }
}
