package util

import android.os.Build
import java.util.UUID

/** An id of this phone that stays the same across installs: a name-based UUID of its build fingerprint. */
object DeviceInfo {
    /**
     * Phones with the same maker, model and fingerprint get the same id.
     */
    fun deviceId(): String = UUID.nameUUIDFromBytes("${Build.MANUFACTURER}|${Build.MODEL}|${Build.FINGERPRINT}".toByteArray()).toString()
}
