package com.pelbetia.callassistant

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import java.time.Duration
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.Shadows.shadowOf
import sun.misc.Unsafe

/** Plays the Flutter side's sign-in: consent and a session pointing at the backend stand-in. */
object TestSupport {
    /**
     * Seeded from the clock so runs differ; e.g. 123456 becomes 123456000, leaving a thousand
     * accounts before the next seed's range.
     */
    private val nextUser = AtomicLong(System.nanoTime() % 1_000_000 * 1000)

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** A fresh account each time, since the runtime's database outlives a single test. */
    fun signIn(backend: BackendServer, consent: Boolean = true): NativeCredentials {
        val userId = nextUser.incrementAndGet()
        NativeRuntimeManager.getPreferences(app).edit().putBoolean("consent", consent)
            .putString("session_origin", backend.origin()).putString("session_account", "$userId")
            .putString("session_token", backend.signIn(userId)).commit()
        // commit, not apply, so getSession reads the written values.
        return NativeRuntimeManager.INSTANCE.getSession(app)!!
    }

    /** Waits until what was queued on [executor] so far has run, then runs the main looper. */
    fun settle(vararg executors: ExecutorService) {
        // Twice, so work the main looper hands back to an executor, or the reverse, also runs.
        repeat(2) {
            // With one worker thread, the empty task ends only after everything queued before it.
            executors.forEach { it.submit {}.get() }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The root of the activity's Compose content. */
    fun semanticsRoot(activity: Activity): SemanticsNode {
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        // first() throws if the activity shows no Compose content.
        return views(activity.window.decorView).filterIsInstance<ViewRootForTest>().first().semanticsOwner.unmergedRootSemanticsNode
    }

    /** The texts the activity's Compose content shows, in order. */
    fun shownTexts(activity: Activity): List<String> {
        fun texts(node: SemanticsNode): List<String> =
            (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }
        return texts(semanticsRoot(activity))
    }

    /**
     * Polls [condition] for up to ten seconds, for work on threads the app owns, running the main
     * looper; its clock moves along unless [clockStill] (so that no timeout fires meanwhile).
     */
    fun eventually(clockStill: Boolean = false, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Fails after ten seconds of real time.
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            // idleFor(0) runs the tasks already due without moving the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (clockStill) 0 else 20))
            Thread.sleep(20)
        }
    }

    /** An object made without running a constructor, for platform classes whose constructors are hidden. */
    fun <T> allocate(type: Class<T>, vararg fields: Pair<String, Any?>): T {
        // allocateInstance skips every constructor, so fields not set below keep zero or null.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        @Suppress("UNCHECKED_CAST")
        val instance = unsafe.allocateInstance(type) as T
        // Only fields declared on type itself; an inherited one throws NoSuchFieldException.
        for ((name, value) in fields) type.getDeclaredField(name).apply { isAccessible = true }.set(instance, value)
        return instance
    }
}
