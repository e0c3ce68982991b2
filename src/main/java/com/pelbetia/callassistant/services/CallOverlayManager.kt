package com.pelbetia.callassistant.services

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.pelbetia.callassistant.CallOverlay
import com.pelbetia.callassistant.NativeRuntimeManager
import model.IncomingCallListener

/**
 * The earlier version's overlay window, built on the app's CallOverlay view: at most one is shown at a
 * time, on the main thread, over other apps.
 */
object CallOverlayManager {
    /** An overlay built ahead of the ring, shown when it rings. */
    class PreparedOverlay(val view: View)

    /**
     * Work is posted here because windows and views must be touched on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    private var shown: View? = null
    private var onDismiss: (() -> Unit)? = null

    /**
     * appContext must be set before any overlay is built or shown.
     */
    private val context get() = IncomingCallStateMonitor.appContext
    /**
     * Throws if the context yields no WindowManager.
     */
    private val windows get() = context.getSystemService(WindowManager::class.java)!!

    private fun build(sceneName: String?, overlayMode: IncomingCallListener, onAiAnswer: () -> Unit, onRefuseAnswer: () -> Unit): View =
        CallOverlay(context, sceneName.orEmpty(), "", overlayMode == IncomingCallListener.USER_ANSWER_DIRECTLY, false, onRefuseAnswer, onAiAnswer)

    fun prepareOverlayAsync(
        pendingCallId: Long,
        sceneName: String?,
        overlayMode: IncomingCallListener,
        onAiAnswer: () -> Unit,
        onRefuseAnswer: () -> Unit,
        onReady: (Long, PreparedOverlay) -> Unit,
    ) {
        // The view is built on the main thread, and onReady runs there too.
        main.post { onReady(pendingCallId, PreparedOverlay(build(sceneName, overlayMode, onAiAnswer, onRefuseAnswer))) }
    }

    /**
     * This calls show directly, so the caller must already be on the main thread.
     */
    fun showPreparedOverlay(preparedOverlay: PreparedOverlay, onDismiss: () -> Unit) = show(preparedOverlay.view, onDismiss)

    fun showOverlay(callSceneName: String?, overlayMode: IncomingCallListener, onAiAnswer: () -> Unit, onRefuseAnswer: () -> Unit, onDismiss: () -> Unit) =
        main.post { show(build(callSceneName, overlayMode, onAiAnswer, onRefuseAnswer), onDismiss) }

    /** Asks, after a call the user answered, whether later calls from the number go to the assistant. */
    fun showUserAnswerFeedbackOverlay(onAllow: (() -> Unit)?) = main.post {
        // The first handler only dismisses; allow runs onAllow, then dismisses.
        show(CallOverlay(context, "", "", false, true, { dismiss() }, { onAllow?.invoke(); dismiss() }), null)
    }

    /** Warns that the assistant did not receive the call; a tap closes it. */
    fun showAnswerFailedOverlay() = main.post {
        show(TextView(context).apply {
            text = "助理尚未确认收到这通来电，请检查呼叫转移设置"
            setPadding(32, 32, 32, 32)
            // The literal is a Long in Kotlin; toInt keeps its 32 ARGB bits.
            setBackgroundColor(0xFFFFF4E5.toInt())
            setOnClickListener { dismiss() }
        }, null)
    }

    /** Removes the shown overlay, if any, and tells whoever showed it. */
    fun dismiss() {
        main.post {
            // Does nothing when no overlay is shown.
            val view = shown ?: return@post
            shown = null
            runCatching { windows.removeView(view) }
            // The callback is cleared before it runs, so it runs once, and a show it starts keeps
            // its own onDismiss.
            onDismiss?.also { onDismiss = null }?.invoke()
        }
    }

    private fun show(view: View, onDismiss: (() -> Unit)?) {
        // A replaced overlay is removed without its onDismiss being called, since the line below
        // overwrites it.
        shown?.let { runCatching { windows.removeView(it) } }
        windows.addView(view, NativeRuntimeManager.createLayoutParams(context))
        shown = view
        this.onDismiss = onDismiss
    }
}
