/*
 * Mirrors four notification switches from PreferenceManager into state flows, each read once when
 * the view model is constructed. applySettings takes server-side NotificationSettings and updates
 * only the two SMS switches: it writes them to preferences and then to the matching flows, so the
 * stored values and the screen agree. The app notification and incoming call popup flows take
 * their values only from preferences here.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.pelbetia.callassistant.data.models.NotificationSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import preferences.PreferenceManager
import repository.UserRepository

@HiltViewModel
class NotificationSettingsViewModel @Inject constructor(
    private val preferenceManager: PreferenceManager,
    private val userRepository: UserRepository
) : ViewModel() {

    companion object {
        private fun applySettings(vm: NotificationSettingsViewModel, settings: NotificationSettings) {
            // Preferences are written before the flows so that any code reading the stored keys
            // already sees the new values once the screen updates.
            vm.preferenceManager.putBoolean("notification_settings_sms", settings.smsNotificationEnabled)
            vm.preferenceManager.putBoolean("notification_settings_sms_important_only", settings.importantSmsOnlyEnabled)
            vm._smsNotificationEnabled.value = settings.smsNotificationEnabled
            vm._importantSmsOnly.value = settings.importantSmsOnlyEnabled
        }
    }

    /**
     * Each flow's initial value is whatever getBoolean returns for its key at construction, and it
     * does not follow later preference changes unless it is assigned again.
     */
    private val _appNotificationEnabled =
        MutableStateFlow(preferenceManager.getBoolean("notification_settings_app"))
    val appNotificationEnabledFlow = _appNotificationEnabled.asStateFlow()

    private val _smsNotificationEnabled =
        MutableStateFlow(preferenceManager.getBoolean("notification_settings_sms"))
    val smsNotificationEnabledFlow = _smsNotificationEnabled.asStateFlow()

    // 仅通知重要短信
    private val _importantSmsOnly =
        MutableStateFlow(preferenceManager.getBoolean("notification_settings_sms_important_only"))
    val importantSmsOnlyFlow = _importantSmsOnly.asStateFlow()

    private val _incomingCallPopupEnabled =
        MutableStateFlow(preferenceManager.getBoolean("notification_settings_incoming_call_popup"))
    val incomingCallPopupEnabledFlow = _incomingCallPopupEnabled.asStateFlow()

}
