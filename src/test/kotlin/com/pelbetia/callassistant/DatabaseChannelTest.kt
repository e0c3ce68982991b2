/*
 * Drives ChannelDispatcher's database methods the way the Flutter side calls them, as MethodCall
 * maps with a Result that records the reply, for a freshly signed-in account. Each call sends the
 * session's account and its origin with an added trailing slash. It then settles the dispatcher's
 * executor and the main looper, so the reply is filled in before it is read. The tests cover
 * snapshot write, read, keys, replace, remove and clear, mutations that patch related cached
 * snapshots, rejected accounts and methods, a thirty-day age limit, contiguity of cached record
 * pages, and isolation between accounts.
 */
package com.pelbetia.callassistant

import app.io.ChannelDispatcher
import backend.BackendServer
import com.pelbetia.callassistant.TestSupport.app
import com.pelbetia.callassistant.TestSupport.settle
import com.pelbetia.callassistant.TestSupport.signIn
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Plays the Flutter UI's side of the database channel. */
@RunWith(RobolectricTestRunner::class)
class DatabaseChannelTest {
    private val backend = BackendServer(0)
    /**
     * signIn hands out a new account for each test instance, so rows the shared database kept from
     * earlier tests are not seen under this account.
     */
    private val session = signIn(backend)
    private val channel = ChannelDispatcher(app)

    @After
    fun stop() = backend.stop()

    /**
     * Keeps only the success value or the error code; the error message and details are dropped.
     */
    private class Reply : MethodChannel.Result {
        var value: Any? = null
        var error: String? = null
        override fun success(result: Any?) { value = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { error = errorCode }
    }

    private fun call(method: String, vararg args: Pair<String, Any?>, account: String = session.account): Reply {
        val reply = Reply()
        channel.onMethodCall(MethodCall(method, mapOf("account" to account, "origin" to session.origin + "/", *args)), reply)
        // The reply is filled in only after the executor has run the queued call and the main
        // looper has run, which settle waits for.
        settle(channel.executor)
        return reply
    }

    private fun write(key: String, payload: String) = call("write", "key" to key, "payload" to payload)
    /**
     * A null reply value means no snapshot was served, and it becomes null here; otherwise the
     * payload is parsed as JSON.
     */
    private fun read(key: String, account: String = session.account) = (call("read", "key" to key, account = account).value as String?)?.let(::JSONObject)

    @Test
    fun writeReadListReplaceRemoveAndClear() {
        write("/api/me/call-whitelist?{}", """{"items":[{"id":"w1"}]}""")
        assertEquals("w1", read("/api/me/call-whitelist?{}")!!.getJSONArray("items").getJSONObject(0).getString("id"))
        write("/api/me/scenes?{}", """{"items":[]}""")
        assertEquals(listOf("/api/me/call-whitelist?{}", "/api/me/scenes?{}"), call("keys").value)

        // replace removes the listed keys and writes the new key in one call, so the page-1 scenes
        // key takes the old key's place.
        call("replace", "keys" to listOf("/api/me/scenes?{}"), "key" to "/api/me/scenes?{\"page\":1}", "payload" to "{}")
        assertEquals(listOf("/api/me/call-whitelist?{}", "/api/me/scenes?{\"page\":1}"), call("keys").value)
        call("remove", "keys" to listOf("/api/me/call-whitelist?{}"))
        assertEquals(listOf("/api/me/scenes?{\"page\":1}"), call("keys").value)
        call("clear")
        assertEquals(emptyList<String>(), call("keys").value)
    }

    @Test
    fun aMutationUpdatesCachedCallsAndRecords() {
        // Seeds a call list page, the detail of call c1 and a records page; the mutations below
        // must rewrite all of them.
        write("/api/me/calls?{\"limit\":30,\"offset\":0}", """{"total":1,"items":[{"id":"c1","started_at":"2026-12-01T10:00:00Z","is_read":false}]}""")
        write("/api/me/calls/c1?{}", """{"id":"c1","started_at":"2026-12-01T10:00:00Z","is_read":false,"messages":[{"order_index":0,"text":"hi"}]}""")
        write("/api/me/spam-interception/records?{\"scope\":\"all\",\"limit\":30,\"offset\":0}", """{"total":1,"items":[{"id":"r1"}]}""")

        // POSTing to c1's read path flips is_read both in the cached list page and in c1's detail
        // snapshot.
        call("mutation", "path" to "/api/me/calls/c1/read", "method" to "POST", "payload" to """{"ok":true}""")
        assertTrue(read("/api/me/calls?{\"limit\":30,\"offset\":0}")!!.getJSONArray("items").getJSONObject(0).getBoolean("is_read"))
        assertTrue(read("/api/me/calls/c1?{}")!!.getBoolean("is_read"))
        // This limit-10 query was never written, yet it is served from the cached rows, with c1
        // already marked read.
        assertTrue(read("/api/me/calls?{\"limit\":10}")!!.getJSONArray("items").getJSONObject(0).getBoolean("is_read"))
        // The messages key was never written either; it is served from the messages held in c1's
        // detail.
        assertEquals("hi", read("/api/me/calls/c1/messages?{}")!!.getJSONArray("items").getJSONObject(0).getString("text"))

        // A DELETE on the records path empties every records query: total 0, and no items even for
        // a different limit.
        call("mutation", "path" to "/api/me/spam-interception/records", "method" to "DELETE", "payload" to "{}")
        assertEquals(0, read("/api/me/spam-interception/records?{\"scope\":\"all\",\"limit\":30,\"offset\":0}")!!.getInt("total"))
        assertEquals(0, read("/api/me/spam-interception/records?{\"limit\":5}")!!.getJSONArray("items").length())
    }

    @Test
    fun aBadAccountGetsTheFailureReply() {
        // A zero account, a non-numeric account and the unknown method "drop" all get the
        // "database" error code.
        assertEquals("database", call("keys", account = "0").error)
        assertEquals("database", call("keys", account = "abc").error)
        assertEquals("database", call("drop").error)
    }

    @Test
    fun snapshotsOlderThanThirtyDaysAreNotServed() {
        write("/api/me/scenes?{}", "{}")
        // Setting cachedAt to 0 makes the stored row older than thirty days, so the read below
        // finds nothing.
        NativeRuntimeManager.INSTANCE.getDatabase(app).openHelper.writableDatabase.execSQL("UPDATE business_snapshots SET cachedAt=0")
        assertNull(read("/api/me/scenes?{}"))
    }

    @Test
    fun recordPagesAreServedOnlyWhenTheCachedRowsAreContiguous() {
        // Caches rows 0–1 and 3–4 of 5 and leaves row 2 missing. Offset 1 with limit 2 needs rows
        // 1–2, so it gets null. Offset 3 with limit 2 gets r3 and r4. Offset 1 with limit 3 needs
        // rows 1–3, so it gets null.
        write("/api/me/spam-interception/records?{\"scope\":\"all\",\"limit\":2,\"offset\":0}", """{"total":5,"items":[{"id":"r0"},{"id":"r1"}]}""")
        write("/api/me/spam-interception/records?{\"scope\":\"all\",\"limit\":2,\"offset\":3}", """{"total":5,"items":[{"id":"r3"},{"id":"r4"}]}""")
        assertNull(read("/api/me/spam-interception/records?{\"limit\":2,\"offset\":1}"))
        assertEquals(listOf("r3", "r4"), read("/api/me/spam-interception/records?{\"limit\":2,\"offset\":3}")!!.getJSONArray("items").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") } })
        assertNull(read("/api/me/spam-interception/records?{\"limit\":3,\"offset\":1}"))
    }

    @Test
    fun anotherAccountSeesNothingOfThisOne() {
        write("/api/me/scenes?{}", "{}")
        // Account "7" is another account: it neither reads this account's snapshot nor lists its
        // key.
        assertNull(read("/api/me/scenes?{}", account = "7"))
        assertEquals(emptyList<String>(), call("keys", account = "7").value)
    }
}
