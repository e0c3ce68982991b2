package com.pelbetia.callassistant

import android.content.Context
import android.graphics.Typeface
import android.util.Size
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import kotlin.math.roundToInt

/** Size and fonts of the incoming-call overlay. */
object OverlaySupport {
    /** The screen width less 8 dp each side, at most 420 dp; at most 60% of the screen height. */
    fun popupSize(context: Context): Size {
        val metrics = context.resources.displayMetrics
        // At 1080 px wide and density 3: min(1080 − 48, 1260) = 1032. At 1440 px and density 2:
        // min(1408, 840) = 840.
        val width = minOf(metrics.widthPixels - (16 * metrics.density).roundToInt(), (420 * metrics.density).roundToInt())
        // At 2400 px high this gives 1440. createLayoutParams reads only the width.
        return Size(width, (metrics.heightPixels * 0.6f).roundToInt())
    }

    /** Regular and bold text faces, made once. */
    fun typefaces(): Pair<Typeface, Typeface> =
        CallOverlay.defaultTextStyle ?: Pair(Typeface.DEFAULT, Typeface.DEFAULT_BOLD).also { CallOverlay.defaultTextStyle = it }
}

/** Has accessibility services read an overlay action as a button. */
class ButtonAccessibilityDelegate : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Reporting the Button class makes screen readers announce the view as a button.
        info.className = Button::class.java.name
    }
}
