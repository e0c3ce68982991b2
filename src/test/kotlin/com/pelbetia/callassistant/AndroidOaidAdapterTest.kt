/*
 * Checks that AndroidOaidAdapter.getOaid answers exactly once through its callback: with an id on
 * a HONOR phone, with null on a Samsung phone, and with null at once when no consent was written.
 * The helper stores consent, sets the maker, checks that nothing arrives synchronously, then runs
 * the main looper four seconds ahead so the queued answer is delivered.
 */
package com.pelbetia.callassistant

import com.pelbetia.callassistant.TestSupport.app
import com.pelbetia.callassistant.ui.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AndroidOaidAdapterTest {
    private val adapter = AndroidOaidAdapter(Robolectric.buildActivity(MainActivity::class.java).setup().get())

    /** Asks with consent on a phone of [maker]; the answers come on the main thread, and the timeout adds nothing. */
    private fun answersOn(maker: String): List<String?> {
        NativeRuntimeManager.getPreferences(app).edit().putBoolean("consent", true).commit()
        ShadowBuild.setManufacturer(maker)
        val answers = mutableListOf<String?>()
        adapter.getOaid { answers.add(it as String?) }
        // An answer delivered synchronously, before the looper runs, fails here.
        assertEquals(emptyList<String?>(), answers)
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(4))
        return answers
    }

    @Test
    fun aKnownMakersPhoneAnswersItsIdOnce() {
        // single() throws on zero answers or on more than one, so this also checks the callback
        // fires exactly once.
        assertNotNull(answersOn("HONOR").single())
    }

    @Test
    fun aPhoneWithoutAnIdServiceAnswersNullOnce() {
        assertEquals(listOf<String?>(null), answersOn("Samsung"))
    }

    @Test
    fun withoutConsentNothingIsAsked() {
        val answers = mutableListOf<String?>()
        adapter.getOaid { answers.add(it as String?) }
        // No looper step runs here, so the null answer must be delivered synchronously.
        assertEquals(listOf<String?>(null), answers)
    }
}
