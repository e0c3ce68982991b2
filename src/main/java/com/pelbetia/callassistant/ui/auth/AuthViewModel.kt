/*
 * Holds the login screen state in one StateFlow. The constructor reads the session synchronously
 * so isLoggedIn and currentUser are correct before any collector checks them, then refreshes user
 * data in the background. The other methods change one group of fields by copying the current
 * state. Clearing the ViewModel detaches and drops the one-key login helper held by the shared
 * service.
 */
package com.pelbetia.callassistant.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import authstate.AuthUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import login.OneKeyLoginService
import repository.UserRepository

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val oneKeyLoginService: OneKeyLoginService
) : ViewModel() {

    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    init {
        val sessionManager = userRepository.sessionManager
        val loggedIn = sessionManager.isLoggedIn()
        val user = if (loggedIn) sessionManager.getCurrentUser() else null

        // 先设置状态，确保导航检查时状态已更新
        _uiState.value = _uiState.value.copy(isLoggedIn = loggedIn, currentUser = user)

        // 然后刷新用户数据（不阻塞导航判断）
        viewModelScope.launch {
            // When not logged in the coroutine does nothing, so currentUser stays null.
            if (loggedIn) {
                userRepository.refreshUserData()
                // 更新本地用户数据
                val updatedUser = sessionManager.getCurrentUser()
                // Copying from the current value keeps any fields changed while the refresh was
                // running.
                _uiState.value = _uiState.value.copy(currentUser = updatedUser)
            }
        }
    }

    /**
     * Clears only loginSuccess, so errorMessage, isLoading and loginCancelled keep their values.
     */
    fun resetState() {
        _uiState.value = _uiState.value.copy(
            loginSuccess = false
        )
    }

    fun cancelLogin() {
        // 取消登录并关闭一键登录授权页面
        oneKeyLoginService.authHelper?.quitLoginPage()

        _uiState.value = _uiState.value.copy(
            errorMessage = null,
            isLoading = false,
            loginCancelled = true
        )
    }

    /**
     * The listener is detached before the helper reference is dropped, and both steps are
     * null-safe for when no helper was set.
     */
    override fun onCleared() {
        // 释放一键登录授权页资源
        oneKeyLoginService.authHelper?.setAuthListener(null)
        oneKeyLoginService.authHelper = null
    }

    companion object
}
