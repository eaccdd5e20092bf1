/*
 * Drives the JavaScript bridge of CodeGrantActivity's web view. Each call posts an openBrandSignIn
 * request in the bridge's JSON message format and reads the script the app evaluated in reply. An
 * accepted request resolves and starts an ACTION_VIEW intent to the brand's sign-in host, with the
 * address as login_hint and the brand's client_id. A rejected request carries a reason and starts
 * nothing. The activity and its web view are built once per test instance.
 */
package com.meltarix.portal.android.mail.login

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.meltarix.portal.android.mail.authentication.R
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantActivity
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.chimera.ChimeraJsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CodeGrantChimeraTest {

    private val app = RuntimeEnvironment.getApplication() as MailApplication

    /**
     * setup runs the activity through create, start and resume, so the web view exists and has
     * loaded the URL from the extra by the time the test reads it.
     */
    private val activity = Robolectric.buildActivity(
        CodeGrantActivity::class.java,
        Intent(app, CodeGrantActivity::class.java).putExtra(CodeGrantActivity.EXTRA_LOGIN_PAGE_URL, "https://login.example/")
    ).setup().get()

    /**
     * Assumes the web view is the first child of the content view; any other layout makes this
     * cast throw.
     */
    private val webView = activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView

    /** Sends the page's openBrandSignIn call and gives back what the app answered to the page. */
    private fun openBrandSignIn(id: String, email: String, brand: String): String {
        val bridge = shadowOf(webView).getJavascriptInterface(ChimeraJsInterface.NAME) as ChimeraJsInterface
        bridge.postMessage(
            """{"id":"$id","type":"request","namespace":"WebSignIn","version":"1.0.0","methodName":"openBrandSignIn",""" +
                """"parameters":{"eMailAddress":"$email","brand":"$brand"}}"""
        )
        // The answer appears in lastEvaluatedJavascript only after the main looper has run its
        // queued work.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the latest evaluated script is kept, so a call that produced no answer would return
        // the previous request's answer.
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun openBrandSignInStartsTheBrandsSignInAndResolves() {
        assertEquals("https://login.example/", shadowOf(webView).lastLoadedUrl)
        val answer = openBrandSignIn("1", "new@example.org", "webde")
        // The response repeats the request id "1" and is passed to window.onChimeraMessage.
        assertEquals("""window.onChimeraMessage({"id":"1","type":"response","payload":{"status":"resolve"}});""", answer)
        val signIn = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, signIn.action)
        assertEquals(app.getString(R.string.WEBDE_uas_host), signIn.data!!.host)
        assertEquals("new@example.org", signIn.data!!.getQueryParameter("login_hint"))
        assertEquals(app.getString(R.string.WEBDE_uas_service_id), signIn.data!!.getQueryParameter("client_id"))

        // The brand resolver's alias "gmxnet" is the GMX brand.
        openBrandSignIn("2", "new@example.net", "gmxnet")
        // nextStartedActivity removes each intent it returns, so this reads the second sign-in,
        // not the first.
        assertEquals(app.getString(R.string.GMX_uas_host), shadowOf(activity).nextStartedActivity.data!!.host)
    }

    @Test
    fun openBrandSignInRejectsAddedAddressUnknownBrandAndEmptyField() {
        app.appComponent.preferences.newAccount("old@example.org", 1)
        fun rejection(reason: String) = """"payload":{"status":"reject","reason":"$reason"}"""
        // The address is already known and the brand is unknown, yet the reason given is the
        // address one, so the address is checked before the brand.
        assertTrue(openBrandSignIn("3", "old@example.org", "unknownbrand").contains(rejection("old@example.org is already added to the app")))
        assertTrue(openBrandSignIn("4", "x@example.org", "unknownbrand").contains(rejection("unknownbrand is unknown for the app")))
        assertTrue(openBrandSignIn("5", "", "webde").contains(rejection("Email/Brand is empty or null")))
        assertTrue(openBrandSignIn("6", "Old@Example.org", "webde").contains(rejection("Old@Example.org is already added to the app")))
        // None of the four rejected requests started an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
