/*
 * Holds the user's choice of contact upload source and triggers contact uploads. A source change
 * is shown at once and rolled back if the server update fails. After a successful upload, the time
 * of the upload is stored under a preference key tied to the current user.
 */
package com.pelbetia.callassistant.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import preferences.PreferenceManager
import repository.UserRepository

@HiltViewModel
class ContactManagementViewModel @Inject constructor(
    private val context: Context,
    private val preferenceManager: PreferenceManager,
    private val userRepository: UserRepository
) : ViewModel() {

    private val _uploadSource = MutableStateFlow("user")
    val uploadSourceFlow = _uploadSource.asStateFlow()

    private fun uploadSuccessKey(): String {
        val userId = userRepository.userSession.getCurrentUser()?.id
        // For example, user id 42 gives "contact_upload_success_at_42"; with no current user the
        // key ends right after the last underscore.
        return "contact_upload_success_at_${userId?.toString().orEmpty()}"
    }

    fun setUploadSource(source: String) {
        // Any value other than "ai", including unknown or differently cased input, is treated as
        // "user".
        val normalized = if (source == "ai") "ai" else "user"
        if (_uploadSource.value == normalized) return
        // The previous value is kept so the failure branch can restore it after the optimistic
        // update.
        val old = _uploadSource.value
        _uploadSource.value = normalized
        viewModelScope.launch {
            userRepository.updateContactUploadSource(normalized)
                .onFailure { _uploadSource.value = old }
        }
    }

    fun uploadContacts() {
        viewModelScope.launch {
            userRepository.uploadContacts(context)
                .onSuccess { preferenceManager.putLong(uploadSuccessKey(), System.currentTimeMillis()) }
        }
    }
}
