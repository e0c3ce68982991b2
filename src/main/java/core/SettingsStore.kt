package core

import android.content.Context
import com.pelbetia.callassistant.NativeRuntimeManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Device settings the backend calls carry. */
@Singleton
class SettingsStore @Inject constructor(@ApplicationContext private val context: Context) {
    /** This device's code: the runtime's device id. */
    fun currentDeviceCode(): String = NativeRuntimeManager.INSTANCE.getDeviceId(context)
}
