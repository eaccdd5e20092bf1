/*
 * Start screen that takes its fields from LoginInjectionComponent, builds a WebLoginViewModel for
 * the WEB.DE login page and follows three of the view model's streams. uiState swaps the login
 * button for a progress view while the screen is LOADING. action opens the login screen chosen by
 * the login type, and every error shows a network-error toast. The collectors run in a main-thread
 * scope that onDestroy cancels, so they end with the activity.
 */
package com.meltarix.portal.android.mail.login.weblogin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.lib.browser.CustomTabsLauncher
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.LoginModulePreferences
import com.meltarix.portal.android.mail.login.LoginType
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantActivity
import com.meltarix.portal.android.mail.login.di.LoginInjectionComponent
import com.meltarix.portal.android.mail.login.weblogin.models.AuthenticationConfig
import com.meltarix.portal.android.mail.login.weblogin.models.Screen
import com.meltarix.portal.android.mail.login.weblogin.models.WebLoginAction
import de.web.mobile.android.mail.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import com.meltarix.portal.android.mail.authentication.R as AuthenticationR

/**
 * The app's start screen: its login button opens the login screen of the adapter's login type,
 * after downloading the Cocos configuration when the first account is set up (see
 * [WebLoginViewModel]).
 */
class WebLoginMainActivity : ComponentActivity() {

    // Set by WebLoginMainActivity_MembersInjector, so they stay non-private fields.
    lateinit var loginModuleAdapter: LoginModuleAdapter
    lateinit var loginPreferences: LoginModulePreferences
    lateinit var customTabsLauncher: CustomTabsLauncher

    /**
     * MainScope runs on the main dispatcher, so the collectors below can change views directly.
     */
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        val component = LoginInjectionComponent.instance
        // Injection comes first because the factory below reads loginModuleAdapter.
        component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_login)
        val config = AuthenticationConfig("https://${getString(AuthenticationR.string.WEBDE_login_host)}/")
        // The factory runs only when this activity has no WebLoginViewModel yet. After a
        // configuration change, the existing view model and its state are returned instead.
        val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                WebLoginViewModel(config, component.accountManager, loginModuleAdapter) as T
        })[WebLoginViewModel::class.java]

        val loginButton = requireViewById<View>(R.id.web_login_button)
        val progress = requireViewById<View>(R.id.web_login_progress)
        loginButton.setOnClickListener { viewModel.onLoginClicked() }
        scope.launch {
            // Each uiState emission sets both views at once, so exactly one of them is visible.
            viewModel.uiState.collect {
                val loading = it.screen == Screen.LOADING
                loginButton.visibility = if (loading) View.GONE else View.VISIBLE
                progress.visibility = if (loading) View.VISIBLE else View.GONE
            }
        }
        scope.launch {
            viewModel.action.collect {
                when (it) {
                    is WebLoginAction.NavigateToLoginScreen ->
                        openLoginScreen(it.loginType, viewModel.uiState.value.authenticationConfig)
                }
            }
        }
        scope.launch {
            // The emitted error's value is not read; every error shows the same network message.
            viewModel.error.collect {
                Toast.makeText(this@WebLoginMainActivity, R.string.login_error_network, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling the scope stops all three collectors, so none touches the views of a
        // destroyed activity.
        scope.cancel()
        super.onDestroy()
    }

    private fun openLoginScreen(loginType: LoginType, config: AuthenticationConfig) = startActivity(
        when (loginType) {
            // CodeGrantActivity reads this extra with a non-null assertion, so it must always be
            // put.
            LoginType.CODE_GRANT -> Intent(this, CodeGrantActivity::class.java)
                .putExtra(CodeGrantActivity.EXTRA_LOGIN_PAGE_URL, config.loginPageUrl)
            // The password-grant screen is not part of this module: it is opened by its action.
            LoginType.PASSWORD_GRANT -> Intent(ACTION_PASSWORD_GRANT_LOGIN).setPackage(packageName)
        }
    )

    companion object {
        // The implicit intent is limited to this app's package, so only a screen inside this app
        // can receive it.
        const val ACTION_PASSWORD_GRANT_LOGIN = "com.meltarix.portal.android.mail.login.PASSWORD_GRANT_LOGIN"
    }
}
