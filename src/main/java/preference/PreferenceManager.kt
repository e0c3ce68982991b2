package preference

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The earlier version's settings store: one prefs file, `callassistant_prefs`, shared by the session,
 * profile, speaker, membership and blocked-number caches.
 */
@Singleton
class PreferenceManager @Inject constructor(@ApplicationContext context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("callassistant_prefs", Context.MODE_PRIVATE)

    fun edit(block: SharedPreferences.Editor.() -> Unit) = sharedPreferences.edit().apply(block).apply()

    fun putString(key: String, value: String?) = edit { putString(key, value) }

    fun putBoolean(key: String, value: Boolean) = edit { putBoolean(key, value) }

    fun putLong(key: String, value: Long) = edit { putLong(key, value) }

    fun getBoolean(key: String, default: Boolean = false): Boolean = sharedPreferences.getBoolean(key, default)

    fun getLong(key: String, default: Long = 0L): Long = sharedPreferences.getLong(key, default)

    fun remove(key: String) = edit { remove(key) }

    fun removeWithPrefix(prefix: String) =
        edit { sharedPreferences.all.keys.filter { it.startsWith(prefix) }.forEach { remove(it) } }
}
