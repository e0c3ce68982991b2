/*
 * Builds an incoming-call prompt as a scrollable card. The card has a header with a close button,
 * then a title and subtitle chosen from feedback, answerDirectly and sceneName, then an icon
 * badge, then two action buttons wired to the dismiss and accept callbacks. Every text view is
 * made through createText, which records it with its sp size. onConfigurationChanged uses those
 * records to re-apply sizes and line heights, then notifies onWindowChanged. onMeasure caps the
 * height at OverlaySupport.popupSize, so taller content scrolls. setBusy depends on the order in
 * init: the close button is kept in tag, and the accept button is the last entry of actionViews.
 */
package com.pelbetia.callassistant

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.math.roundToInt

class CallOverlay(
    context: Context,
    sceneName: String,
    number: String,
    answerDirectly: Boolean,
    feedback: Boolean,
    dismiss: () -> Any?,
    accept: () -> Any?,
) : ScrollView(context) {
    val accentColor = Color.rgb(14, 16, 20)
    private val mutedColor = Color.rgb(139, 143, 153)
    private val brandColor = Color.rgb(11, 145, 131)
    /**
     * Each TextView made by createText, paired with its size in sp; the list is read again on
     * every configuration change.
     */
    val textStyles = mutableListOf<Pair<TextView, Float>>()
    /**
     * Filled by addActionButton in call order, so the dismiss button is first and the accept
     * button is last.
     */
    val actionViews = mutableListOf<TextView>()
    /**
     * The same text the accept button gets in init; setBusy puts it back after showing the busy
     * label.
     */
    val primaryActionLabel = if (feedback) "以后交给助理" else "交给助理"
    @JvmField
    var busy = false
    private var windowChangeListener: (() -> Unit)? = null

    var onWindowChanged: (() -> Unit)?
        get() = windowChangeListener
        set(value) { windowChangeListener = value }

    init {
        isFillViewport = false
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        setPadding(dp(8), dp(8), dp(8), dp(12))
        // Lets the card's elevation shadow draw into the surrounding padding instead of being cut
        // at the padding edge.
        clipToPadding = false

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(14), dp(12), dp(14), dp(14))
            background = createRoundedBackground(Color.rgb(253, 253, 254), 20)
            elevation = dp(8).toFloat()
        }
        addView(root, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        val header = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        header.addView(ImageView(context).apply {
            setImageResource(R.drawable.bell_2_fill)
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }, LinearLayout.LayoutParams(dp(16), dp(16)))
        // Zero width with weight 1 makes the label fill all the space between the bell icon and
        // the close button.
        header.addView(createText("来电提示 · 铃智铃", 11.5f, mutedColor, false), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = dp(6) })
        val closeButton = ImageView(context).apply {
            contentDescription = "关闭来电提示"
            setImageResource(R.drawable.close_line)
            setPadding(dp(8), dp(8), dp(8), dp(8))
            // The white rounded shape is the ripple mask, so the ripple stays inside the grey
            // rounded fill.
            background = RippleDrawable(
                ColorStateList.valueOf(0x228B8F99),
                createRoundedBackground(Color.rgb(242, 243, 246), 99),
                createRoundedBackground(Color.WHITE, 99),
            )
            setOnClickListener { dismiss() }
        }
        header.addView(closeButton, LinearLayout.LayoutParams(dp(28), dp(28)))
        root.addView(header)

        val content = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(10), 0, dp(10))
        }
        val message = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Branches are checked in order, so feedback wins over answerDirectly, and both win over a
        // scene name; for example, feedback=true with a scene name still gives the feedback title.
        val title = when {
            feedback -> "以后这个号码的来电"
            answerDirectly -> "建议你自己接听"
            // The scene name starts at index 3 of this string, which the highlight span below relies
            // on.
            sceneName.isNotBlank() -> "来电为${sceneName}，"
            else -> "陌生来电"
        }
        val titleView = createText(title, 15f, accentColor, true)
        // Matches exactly the conditions that reach the scene-name branch above, so the span is
        // only set on a title that really holds the scene name at index 3.
        if (!feedback && !answerDirectly && sceneName.isNotBlank()) {
            val spannable = SpannableString(title)
            // Colours exactly the scene name, from index 3 to 3 plus its length.
            spannable.setSpan(ForegroundColorSpan(brandColor), 3, 3 + sceneName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            titleView.text = spannable
        }
        message.addView(titleView)
        val subtitle = when {
            feedback -> "需要交给助理接听吗？"
            answerDirectly -> "也可以交给助理帮你接听"
            else -> "需要助理帮你接听吗？"
        }
        message.addView(createText(subtitle, 13.5f, Color.rgb(74, 78, 88), false))
        // The number is shown only when there is no scene name to headline.
        if (sceneName.isBlank() && number.isNotBlank()) message.addView(createText(number, 12f, mutedColor, false))
        content.addView(message, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        // The truck badge is chosen when sceneName contains either of the two words checked; any
        // other scene name, or a blank one, gets the voice badge.
        val badge = if (!sceneName.contains("快递") && !sceneName.contains("外卖")) R.drawable.user_voice_fill else R.drawable.truck_fill
        content.addView(ImageView(context).apply {
            setImageResource(badge)
            setPadding(dp(12), dp(12), dp(12), dp(12))
            background = createRoundedBackground(Color.rgb(230, 246, 243), 15)
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }, LinearLayout.LayoutParams(dp(46), dp(46)).apply { leftMargin = dp(12) })
        root.addView(content)

        val actions = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        // Dismiss is added first and accept second. setBusy relies on accept being last in
        // actionViews, and the primary flag gives accept the dark fill and the left gap.
        addActionButton(actions, if (feedback) "暂时不用" else "我自己接", false, dismiss)
        addActionButton(actions, if (feedback) "以后交给助理" else "交给助理", true, accept)
        root.addView(actions)
        // Kept in tag so that setBusy can disable the close button together with the action
        // buttons.
        tag = closeButton
    }

    fun addActionButton(layout: LinearLayout, label: String, primary: Boolean, action: () -> Any?) {
        val button = createText(label, 13.5f, if (primary) Color.WHITE else accentColor, true)
        button.gravity = Gravity.CENTER
        button.minHeight = dp(38)
        button.setPadding(dp(14), dp(7), dp(14), dp(7))
        val color = if (!primary) Color.rgb(242, 243, 246) else accentColor
        button.background = RippleDrawable(
            ColorStateList.valueOf(0x228B8F99),
            createRoundedBackground(color, 99),
            createRoundedBackground(Color.WHITE, 99),
        )
        button.setOnClickListener { action() }
        button.accessibilityDelegate = ButtonAccessibilityDelegate()
        actionViews += button
        // Both buttons have zero width and weight 1, so the row splits evenly. MATCH_PARENT height
        // makes the shorter button stretch to the row height.
        layout.addView(button, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply {
            if (primary) leftMargin = dp(8)
        })
    }

    /**
     * Converts dp to whole pixels with the current density, rounding to nearest; at density 2.75,
     * dp(8) gives 22, and dp(14) gives 38.5, rounded to 39.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()

    fun createText(value: String, size: Float, color: Int, bold: Boolean): TextView = TextView(context).apply {
        text = value
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        setTextColor(color)
        // The regular face is first in the pair and the bold face second.
        val fonts = OverlaySupport.typefaces()
        typeface = if (bold) fonts.second else fonts.first
        includeFontPadding = false
        // textSize is already in pixels here, so line height is 1.45 times the rendered size; for
        // example, 15 sp at a scale of 3 gives 45 px and a line height of 65.
        lineHeight = (textSize * 1.45f).roundToInt()
        // Registering here is what lets onConfigurationChanged resize this view later.
        textStyles += Pair(this, size)
    }

    fun createRoundedBackground(color: Int, radius: Int): GradientDrawable =
        GradientDrawable().apply {
            setColor(color)
            cornerRadius = dp(radius).toFloat()
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Calling setTextSize again with the stored sp value recomputes the pixel size from the
        // current display metrics, so a changed font scale takes effect. Line height is then
        // derived again from the new size.
        for (style in textStyles) {
            val label = style.first
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.second)
            label.lineHeight = (label.textSize * 1.45f).roundToInt()
        }
        // Called after the resize so that the listener sees the new text sizes.
        windowChangeListener?.invoke()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, a popupSize height of 600 with an AT_MOST 400 spec measures against 400,
        // and with UNSPECIFIED it measures against 600. AT_MOST lets shorter content stay smaller;
        // content past the cap scrolls.
        val desiredHeight = OverlaySupport.popupSize(context).height
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        val limited = if (mode == MeasureSpec.UNSPECIFIED) desiredHeight else minOf(desiredHeight, MeasureSpec.getSize(heightMeasureSpec))
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limited, MeasureSpec.AT_MOST))
    }

    fun setBusy(value: Boolean) {
        busy = value
        // Disabled buttons are dimmed to 0.55 alpha so that the busy state is visible.
        for (action in actionViews) { action.isEnabled = !value; action.alpha = if (value) 0.55f else 1f }
        (tag as View).isEnabled = !value
        // The last action view is the accept button, so only its label switches between the
        // notifying text and primaryActionLabel.
        if (value) actionViews.last().text = "正在通知…" else actionViews.last().text = primaryActionLabel
    }

    companion object {
        @JvmField
        var defaultTextStyle: Pair<Typeface, Typeface>? = null
    }
}
