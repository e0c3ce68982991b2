package repository

import android.content.Context
import com.pelbetia.callassistant.VendorPushManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Where the earlier version's push receivers hand a new token: it takes the current version's path,
 * VendorPushManager.saveToken, under the maker this phone is from. The device id sent with the token
 * is the runtime's own.
 */
@Singleton
class PushTokenRepository @Inject constructor(@ApplicationContext private val context: Context) {
    fun savePushToken(deviceToken: String, deviceId: String) =
        VendorPushManager.saveToken(context, VendorPushManager.detectVendor(), deviceToken)
}
