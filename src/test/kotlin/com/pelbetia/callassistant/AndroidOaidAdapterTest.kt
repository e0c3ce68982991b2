package com.pelbetia.callassistant

import com.pelbetia.callassistant.TestSupport.app
import com.pelbetia.callassistant.ui.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidOaidAdapterTest {
    private val adapter = AndroidOaidAdapter(Robolectric.buildActivity(MainActivity::class.java).setup().get())

    @Test
    fun aPhoneWithoutAnIdServiceAnswersNullOnceOnTheMainThreadAndTheTimeoutAddsNothing() {
        NativeRuntimeManager.getPreferences(app).edit().putBoolean("consent", true).commit()
        val answers = mutableListOf<String?>()
        adapter.getOaid { answers.add(it as String?) }
        assertEquals(emptyList<String?>(), answers)
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf<String?>(null), answers)
    }

    @Test
    fun withoutConsentNothingIsAsked() {
        val answers = mutableListOf<String?>()
        adapter.getOaid { answers.add(it as String?) }
        assertEquals(listOf<String?>(null), answers)
    }
}
