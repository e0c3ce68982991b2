/*
 * Checks for a non-forced app update at most once per 24 hours, and only when called from the main
 * page. An in-flight flag and a non-null result both block new checks. The check time is stored
 * only after the repository call returns. A result is published to updateInfoFlow only when an
 * update exists, it has a non-blank download URL and it is not forced.
 */
package com.pelbetia.callassistant.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.AppLogger
import preference.PreferenceManager
import repository.AppUpdateRepository

@HiltViewModel
class AppUpdateViewModel @Inject constructor(
    private val appUpdateRepository: AppUpdateRepository,
    private val preferenceManager: PreferenceManager
) : ViewModel() {

    private val _updateInfo = MutableStateFlow<Any?>(null)
    /**
     * Set before launch and cleared after the request, so repeated calls while a check runs return
     * at once.
     */
    private var checkingUpdate = false

    val updateInfoFlow: StateFlow<Any?> = _updateInfo.asStateFlow()

    fun checkForUpdate(fromMainPage: Boolean) {
        // Once an update has been published, no further checks run for the life of this ViewModel.
        if (!fromMainPage || checkingUpdate || _updateInfo.value != null) return

        val now = System.currentTimeMillis()
        val lastCheckAt = preferenceManager.getLong("app_update_last_check_at")
        // Checks are throttled to one per 24 h after the last check time, which a check that
        // reaches the server stores.
        if (now - lastCheckAt < APP_UPDATE_CHECK_INTERVAL_MS) return

        checkingUpdate = true
        viewModelScope.launch {
            runCatching {
                val response = appUpdateRepository.checkUpdate()
                preferenceManager.putLong("app_update_last_check_at", now)
                if (response.hasUpdate) {
                    val pendingResult = response.result
                    // Forced updates and updates without a URL are left unpublished, so
                    // updateInfoFlow stays null for them.
                    if (!pendingResult.downloadUrl.isNullOrBlank() && !pendingResult.isForceUpdate) {
                        _updateInfo.value = pendingResult
                    }
                }
            }.onFailure { error ->
                AppLogger.w("检查应用更新失败: ${error.message}", "AppUpdateViewModel")
            }
            // Runs after success and after a caught failure, so the next call is not blocked
            // forever.
            checkingUpdate = false
        }
    }

    companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        private const val APP_UPDATE_CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L
    }
}
