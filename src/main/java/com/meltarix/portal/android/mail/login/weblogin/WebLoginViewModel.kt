/*
 * Drives the web login entry screen. At construction it checks whether any accounts exist and
 * builds the initial UI state from that. When login is tapped, it either navigates straight away
 * or first shows a loading screen while the login adapter downloads configurations. Results reach
 * the UI through three flows: a state flow for the screen, plus one-shot flows for navigation
 * actions and errors. The state initializer reads the constructor properties, so it must stay
 * declared after them.
 */
package com.meltarix.portal.android.mail.login.weblogin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.LoginType
import com.meltarix.portal.android.mail.login.weblogin.models.AccountsSetupState
import com.meltarix.portal.android.mail.login.weblogin.models.AccountsSetupState.SetupFirstAccount
import com.meltarix.portal.android.mail.login.weblogin.models.AccountsSetupState.SetupMoreAccount
import com.meltarix.portal.android.mail.login.weblogin.models.AuthenticationConfig
import com.meltarix.portal.android.mail.login.weblogin.models.ErrorState
import com.meltarix.portal.android.mail.login.weblogin.models.Screen
import com.meltarix.portal.android.mail.login.weblogin.models.WebLoginAction
import com.meltarix.portal.android.mail.login.weblogin.models.WebLoginState
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WebLoginViewModel(
    private val authenticationConfig: AuthenticationConfig,
    private val accountManager: AccountManager,
    private val loginModuleAdapter: LoginModuleAdapter,
) :
    ViewModel() {

    /**
     * These shared flows have no replay, so an error or action emitted while nothing is collecting
     * is lost.
     */
    private val _error = MutableSharedFlow<ErrorState>()
    val error: SharedFlow<ErrorState> = _error.asSharedFlow()

    private val _action = MutableSharedFlow<WebLoginAction>()
    val action: SharedFlow<WebLoginAction> = _action.asSharedFlow()

    /**
     * The state is computed once, when the view model is created, so accounts added later do not
     * change the setup state.
     */
    private val _uiState = MutableStateFlow(buildWebLoginUIState())
    val uiState: StateFlow<WebLoginState> = _uiState.asStateFlow()

    private fun buildWebLoginUIState(): WebLoginState {
        val accountsSetupState = getAccountsSetupState()
        return WebLoginState(
            accountsSetupState = accountsSetupState,
            authenticationConfig = authenticationConfig,
            screen = Screen.MAIN,
            configurationsPreloaded = when (accountsSetupState) {
                is SetupFirstAccount -> false
                // Only the first-account flow starts with configurations not preloaded, so its
                // first tap triggers the download and additional accounts never do.
                SetupMoreAccount -> true
            }
        )
    }

    private fun getAccountsSetupState(): AccountsSetupState {
        val accounts = accountManager.accounts
        return when {
            // Any non-empty account list means another account is being added.
            accounts.isEmpty() -> SetupFirstAccount
            else -> SetupMoreAccount
        }
    }

    fun onLoginClicked() {
        viewModelScope.launch {
            when {
                // Branch order matters: an additional account always navigates, and the preloaded
                // flag is only consulted for the first account.
                _uiState.value.accountsSetupState == SetupMoreAccount -> _action.emit(
                    WebLoginAction.NavigateToLoginScreen(loginModuleAdapter.loginType)
                )
                _uiState.value.configurationsPreloaded -> _action.emit(
                    WebLoginAction.NavigateToLoginScreen(loginModuleAdapter.loginType)
                )
                else -> {
                    // Showing LOADING before the download starts lets the UI block input while the
                    // callbacks are pending.
                    _uiState.value = _uiState.value.copy(screen = Screen.LOADING)
                    loginModuleAdapter.downloadCocosConfigs(
                        onSuccess = {
                            viewModelScope.launch {
                                // Navigation is emitted before the flag is set, so once this
                                // succeeds, later taps take the direct preloaded branch.
                                _action.emit(
                                    WebLoginAction.NavigateToLoginScreen(loginModuleAdapter.loginType)
                                )
                                _uiState.value = _uiState.value.copy(screen = Screen.MAIN, configurationsPreloaded = true)
                            }
                        },
                        onError = { error ->
                            viewModelScope.launch {
                                // A network failure leaves configurationsPreloaded false, so the
                                // next tap retries the download.
                                if (error is IOException) {
                                    _error.emit(ErrorState.GenericNetworkError)
                                } else {
                                    // Without the downloaded configs, fall back to password login
                                    _action.emit(
                                        WebLoginAction.NavigateToLoginScreen(LoginType.PASSWORD_GRANT)
                                    )
                                }
                                // Both error outcomes return to the main screen, so the loading
                                // state never persists after a failure.
                                _uiState.value = _uiState.value.copy(screen = Screen.MAIN)
                            }
                        }
                    )
                }
            }
        }
    }
}
