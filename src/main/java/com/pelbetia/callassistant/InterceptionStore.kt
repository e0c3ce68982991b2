/*
 * Bundles several unrelated roles in one class, and each member casts target to the type its role
 * needs. The Context constructor builds a preferences-backed instance for deviceId. A
 * LegacyDatabase target serves receipt storage and pending-execution lookups, and a MainActivity
 * target runs the popup-setting migration. An EventRelay (kind 3) or a ConnectivityWatcher backs
 * the stream handler, and a function target receives push state. Calling a member whose cast does
 * not match the target throws ClassCastException. migrateReceipts feeds each legacy entry through
 * saveReceipt, which hands the write to the database writer thread.
 */
package com.pelbetia.callassistant

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Network
import com.pelbetia.callassistant.storage.LegacyDatabase
import com.vivo.push.IPushActionListener
import org.json.JSONArray
import org.json.JSONObject
import com.pelbetia.callassistant.ui.MainActivity
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import java.util.UUID

/** Serves several roles chosen by [kind]; [target] is the object the chosen role works on. */
class InterceptionStore(val kind: Int, val target: Any) : StreamHandler, IPushActionListener {
    /**
     * Uses kind 0 with the app-wide runtime preferences as target; members other than deviceId
     * need a different target.
     */
    constructor(context: Context) : this(
        0,
        context.applicationContext.getSharedPreferences("lzl_native_runtime", Context.MODE_PRIVATE),
    )

    val database get() = (target as LegacyDatabase).openHelper.writableDatabase

    /**
     * Locked on the companion, so two instances reading at the same moment cannot each create and
     * store a different id. A blank stored value counts as missing. If the commit fails, check
     * throws and the new id is not returned.
     */
    val deviceId: String
        get() =
            synchronized(Companion) {
                (target as SharedPreferences).getString(DEVICE_ID_KEY, null)?.takeIf(String::isNotBlank) ?: UUID.randomUUID().toString().also { identity ->
                    check((target as SharedPreferences).edit().putString(DEVICE_ID_KEY, identity).commit())
                }
            }

    /** Moves legacy receipts into the database; entries that cannot be read stay in the preferences. */
    fun migrateReceipts(oldPreferences: SharedPreferences) {
        // A missing key means there is nothing to migrate; JSON that cannot be parsed leaves the
        // key untouched.
        val encoded = oldPreferences.getString(RECEIPT_KEY, null) ?: return
        val old = try {
            JSONArray(encoded)
        } catch (_: Exception) {
            return
        }
        val retained = JSONArray()
        // For example, take three entries where the second lacks origin: the first and third are
        // saved, and the key is rewritten as a one-entry array holding the second.
        for (index in 0 until old.length()) {
            val receipt = old.optJSONObject(index)
            try {
                requireNotNull(receipt)
                saveReceipt(receipt.getString("account"), receipt.getString("origin"), receipt.getJSONObject("body"))
            } catch (_: Exception) {
                // old.get keeps the raw entry, so entries that are not objects are also retained.
                retained.put(old.get(index))
            }
        }
        check(
            oldPreferences.edit().apply {
                // The key is removed only when every entry was saved.
                if (retained.length() == 0) remove(RECEIPT_KEY) else putString(RECEIPT_KEY, retained.toString())
            }.commit(),
        )
    }

    /**
     * Stores the receipt as a pending execution, with its origin; a repeat of the same client event
     * id is harmless. A failure reaches the caller, which keeps the receipt for a later write.
     */
    fun saveReceipt(account: String, origin: String, body: JSONObject) {
        (target as LegacyDatabase).runOnDbWriterThread {
            ReceiptRunnable(account, origin, body, this).invoke()
        }
    }

    /**
     * True when at least one row matches; moveToFirst returns false on an empty result, and use
     * closes the cursor either way.
     */
    fun hasPendingExecution(item: PendingInterception): Boolean = database.query(
        "SELECT 1 FROM pending_spam_interception_executions WHERE userId=? AND clientEventId=?",
        arrayOf<Any?>(item.userId, item.clientEventId()),
    ).use { cursor -> cursor.moveToFirst() }

    /** Applies the legacy popup setting once; waits while the setting is on and no user id is known. */
    fun migratePopupState(userId: String, update: (Boolean, String) -> Unit) {
        val activity = target as MainActivity
        val marker = activity.getSharedPreferences(MIGRATION_PREFERENCES, Context.MODE_PRIVATE)
        if (marker.getBoolean(POPUP_MIGRATED_KEY, false)) return
        val legacy = activity.getSharedPreferences(LEGACY_PREFERENCES, Context.MODE_PRIVATE)
        // With no legacy value there is nothing to apply, so the migration is marked done at once.
        if (!legacy.contains(LEGACY_POPUP_KEY)) {
            marker.edit().putBoolean(POPUP_MIGRATED_KEY, true).commit()
            return
        }
        val enabled = legacy.getBoolean(LEGACY_POPUP_KEY, false)
        // Leaving the marker unset makes the next call retry; for example, enabled with a blank id
        // returns here, and a later call with a real id applies the setting.
        if (enabled && userId.isBlank()) return
        try {
            update.invoke(enabled, userId)
        } catch (_: Exception) {
            // A failing update also leaves the marker unset, so a later call retries.
            return
        }
        marker.edit().putBoolean(POPUP_MIGRATED_KEY, true).commit()
    }

    override fun onListen(events: EventSink) {
        when (kind) {
            // Kind 3 only hands the sink to the relay.
            3 -> (target as EventRelay).eventSink = events
            else -> {
                val watcher = target as ConnectivityWatcher
                val manager = watcher.service as ConnectivityManager
                // Unregisters any earlier callback first, so repeated listens keep a single
                // registration.
                watcher.stop()
                watcher.eventSink = events
                var activeNetwork: Network? = null
                val callback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        activeNetwork = network
                        // Sends through watcher.eventSink rather than events, so the callbacks
                        // stop emitting once the watcher clears its sink.
                        watcher.eventSink?.success("available")
                    }

                    override fun onLost(network: Network) {
                        activeNetwork = null
                        watcher.eventSink?.success("offline")
                    }
                }
                try {
                    manager.registerDefaultNetworkCallback(callback)
                    watcher.networkCallback = callback
                    activeNetwork = manager.activeNetwork
                    // The first state is sent straight from the current active network.
                    events.success(if (activeNetwork == null) "offline" else "available")
                } catch (_: Exception) {
                    // If registering throws, the listener gets "unknown" and no callback is stored
                    // on the watcher.
                    events.success("unknown")
                }
            }
        }
    }

    override fun onCancel() {
        when (kind) {
            3 -> (target as EventRelay).eventSink = null
            else -> (target as ConnectivityWatcher).stop()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onStateChanged(state: Int) {
        (target as (Int) -> Unit)(state)
    }

    companion object {
        private const val RECEIPT_KEY = "interception_receipts"
        private const val DEVICE_ID_KEY = "device_id"
        private const val MIGRATION_PREFERENCES = "lzl_legacy_migration"
        private const val LEGACY_PREFERENCES = "callassistant_prefs"
        private const val LEGACY_POPUP_KEY = "notification_settings_incoming_call_popup"
        private const val POPUP_MIGRATED_KEY = "incoming_call_popup_completed"

        @JvmStatic
        fun readColumnValue(cursor: Cursor, column: String): Any {
            val index = cursor.getColumnIndexOrThrow(column)
            return when {
                cursor.isNull(index) -> JSONObject.NULL
                cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(index)
                else -> cursor.getString(index)
            }
        }
    }
}
