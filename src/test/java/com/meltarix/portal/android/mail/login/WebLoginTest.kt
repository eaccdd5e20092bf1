/*
 * Runs WebLoginMainActivity against a StubServer whose base URL is stored in services_base_url
 * before any activity starts. With no account, a login click first shows the loading screen,
 * downloads the Cocos configuration, then opens CodeGrantActivity. Once the configuration is
 * preloaded, or when an account exists, the click navigates without the network. A stopped server
 * gives a network error toast and a return to the main screen, while a 404 navigates with the
 * password-grant action. waitFor polls because the download finishes off the main thread.
 */
package com.meltarix.portal.android.mail.login

import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantActivity
import com.meltarix.portal.android.mail.login.weblogin.WebLoginMainActivity
import com.meltarix.portal.android.mail.login.weblogin.WebLoginViewModel
import com.meltarix.portal.android.mail.login.weblogin.models.AccountsSetupState
import com.meltarix.portal.android.mail.login.weblogin.models.Screen
import com.meltarix.portal.android.mail.login.weblogin.ui.WebLoginPreviewParameter
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.stubs.StandInActivity
import com.meltarix.portal.stubs.StubServer
import de.web.mobile.android.mail.R
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebLoginTest {

    private val app = RuntimeEnvironment.getApplication() as MailApplication
    /**
     * Stored while the test instance is built, so the base URL is in place before launch reads it;
     * commit makes the write synchronous.
     */
    private val server = StubServer(0).also {
        app.appComponent.preferences.preferences.edit().putString("services_base_url", it.baseUrl()).commit()
    }

    @After
    fun stop() = server.stop()

    /**
     * Idles the main looper after setup, so work the activity posts at start has run before the
     * test clicks.
     */
    private fun launch() = Robolectric.buildActivity(WebLoginMainActivity::class.java).setup().get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun viewModel(activity: WebLoginMainActivity) = ViewModelProvider(activity)[WebLoginViewModel::class.java]

    private fun clickLogin(activity: WebLoginMainActivity) = activity.requireViewById<View>(R.id.web_login_button).performClick()

    /**
     * Runs up to 250 rounds of idling, checking and a 20 ms sleep, about five seconds in all.
     * Idling first lets results posted from background work reach the view model before the
     * condition is read. The test fails with "timed out" when no round succeeds.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(250) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * nextStartedActivity removes the intent it returns, so a second call sees the next start or
     * null.
     */
    private fun nextStarted(activity: WebLoginMainActivity) = shadowOf(activity).nextStartedActivity

    private fun assertOpensCodeGrant(activity: WebLoginMainActivity) =
        assertEquals(CodeGrantActivity::class.java.name, nextStarted(activity).component!!.className)

    @Test
    fun firstAccountDownloadsConfigsThenNavigatesAndNextClickNavigatesAtOnce() {
        // Uploads a configuration under the app name, brand and version the app asks for, so the
        // download on login finds it; the stub answers 204 once the configuration is stored.
        val put = URL(server.baseUrl() + "cocos/config/mail/WEBDE/7.46.1").openConnection() as HttpURLConnection
        put.requestMethod = "PUT"
        put.doOutput = true
        put.outputStream.use { it.write("""{"features":{"loginVerificationPromptEnabled":true},"tracking2":{"batchSize":50}}""".toByteArray()) }
        assertEquals(204, put.responseCode)
        val activity = launch()
        val viewModel = viewModel(activity)

        clickLogin(activity)
        // Read straight after the click without idling, so the switch to LOADING happens within
        // the click itself.
        assertEquals(Screen.LOADING, viewModel.uiState.value.screen)
        waitFor { viewModel.uiState.value.configurationsPreloaded }
        assertOpensCodeGrant(activity)
        assertEquals(Screen.MAIN, viewModel.uiState.value.screen)
        // Both values come from the uploaded JSON, which shows the download was applied, not only
        // fetched.
        assertTrue(app.appComponent.loginVerificationPromptFeature.isEnabledByConfig())
        assertEquals(50, app.appComponent.cocosConfigValues.values.getInt("tracking2.batchSize", 0))

        // With the server gone, a second click still opens the code grant, so once
        // configurationsPreloaded is set no new download is needed.
        server.stop()
        clickLogin(activity)
        idle()
        assertOpensCodeGrant(activity)
    }

    @Test
    fun stubDownShowsNetworkErrorAndReturnsToMain() {
        server.stop()
        val activity = launch()
        clickLogin(activity)
        // The toast and the return to MAIN are awaited separately, since the test does not rely on
        // their order.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.login_error_network), ShadowToast.getTextOfLatestToast())
        waitFor { viewModel(activity).uiState.value.screen == Screen.MAIN }
        assertNull(nextStarted(activity))
    }

    @Test
    fun otherDownloadFailureNavigatesWithPasswordGrant() {
        // The stub holds no configuration for this app, so it answers 404.
        shadowOf(app).checkActivities(true)
        val activity = launch()
        clickLogin(activity)
        // peek leaves the intent in place, so nextStarted on the next line still gets it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = nextStarted(activity)
        assertEquals(WebLoginMainActivity.ACTION_PASSWORD_GRANT_LOGIN, intent.action)
        // checkActivities(true) makes Robolectric throw when a started intent resolves to no
        // activity; the resolve here shows the password-grant action reaches StandInActivity.
        assertEquals(StandInActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        assertEquals(Screen.MAIN, viewModel(activity).uiState.value.screen)
    }

    @Test
    fun withAnAccountNavigatesAtOnce() {
        // With an account present, the server is stopped before launch, so the navigation must
        // happen without any download.
        app.appComponent.preferences.newAccount("anna@example.org", 1)
        server.stop()
        val activity = launch()
        clickLogin(activity)
        idle()
        assertOpensCodeGrant(activity)
    }

    @Test
    fun previewShowsBothSetupStatesOnTheMainScreen() {
        val states = WebLoginPreviewParameter().values.toList()
        // The preview yields two states, with the more-account state first; both sit on the main
        // screen and share one authentication configuration.
        assertEquals(listOf(AccountsSetupState.SetupMoreAccount, AccountsSetupState.SetupFirstAccount), states.map { it.accountsSetupState })
        assertTrue(states.all { it.screen == Screen.MAIN && it.authenticationConfig == states[0].authenticationConfig })
    }
}
