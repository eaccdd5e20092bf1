package com.meltarix.portal.android.mail.login.authcodegrant

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import com.meltarix.portal.android.mail.account.data.AccountBrand
import com.meltarix.portal.android.mail.authentication.BuildConfig
import com.meltarix.portal.android.mail.authentication.R
import com.meltarix.portal.android.mail.login.di.LoginInjectionComponent
import com.meltarix.portal.android.mail.login.weblogin.chimera.ChimeraLoginJsInterfaceListener
import com.meltarix.portal.chimera.ChimeraJsInterface

/**
 * The code-grant login screen: the login page in a WebView carrying the chimera bridge. When the
 * page asks to sign in with a brand's address, the brand's authorisation page opens in a Custom
 * Tab; its answer comes back to the app through the redirect URI.
 */
class CodeGrantActivity : Activity() {

    /** What the chimera bridge needs from this screen. */
    class ChimeraCallback(
        val startCodeGrantCallback: (email: String, brand: String) -> Unit,
        val getAlreadyAddedEmails: () -> Set<String>,
        val crashManagerCallback: (throwable: Throwable, tag: String) -> Unit,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = LoginInjectionComponent.instance
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        val chimeraCallback = ChimeraCallback(
            startCodeGrantCallback = { email, brand ->
                component.customTabsLauncher.launch(this, authorizationUri(email, brand))
            },
            getAlreadyAddedEmails = { component.accountManager.accounts.map { it.email }.toSet() },
            crashManagerCallback = component.crashManager::submitHandledCrash,
        )
        webView.addJavascriptInterface(
            ChimeraJsInterface(ChimeraLoginJsInterfaceListener(webView, chimeraCallback)),
            ChimeraJsInterface.NAME
        )
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_LOGIN_PAGE_URL)!!)
    }

    /** The brand's authorisation request for [email], answered to the app's redirect URI. */
    private fun authorizationUri(email: String, brand: String): Uri {
        val (host, serviceId) = when (AccountBrand.getFromString(brand)) {
            AccountBrand.GMX, AccountBrand.GMXNET -> R.string.GMX_uas_host to R.string.GMX_uas_service_id
            AccountBrand.MAILCOM -> R.string.MAILCOM_uas_host to R.string.MAILCOM_uas_service_id
            AccountBrand.EUE -> R.string.EUE_uas_host to R.string.EUE_uas_service_id
            // WEBDE; an unknown brand never gets here.
            else -> R.string.WEBDE_uas_host to R.string.WEBDE_uas_service_id
        }
        return Uri.Builder().scheme("https").authority(getString(host)).path("authorize")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", getString(serviceId))
            .appendQueryParameter("redirect_uri", "${BuildConfig.MFA_REDIRECT_URI_SCHEME}://${BuildConfig.MFA_REDIRECT_URI_HOST}")
            .appendQueryParameter("login_hint", email)
            .build()
    }

    companion object {
        const val EXTRA_LOGIN_PAGE_URL = "login_page_url"
    }
}
