/*
 * Connects the brand detection interface to the login web view. BrandDetection's callback forwards
 * login starts to the activity's chimera callback and posts each response back into the page
 * through postMessageJsCall. Exceptions are reported to the crash callback under the
 * "LoginWebViewException" tag.
 */
package com.meltarix.portal.android.mail.login.weblogin.chimera

import android.webkit.WebView
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantActivity
import com.meltarix.portal.chimera.CallMethodJsInterface
import com.meltarix.portal.chimera.ChimeraJsInterface
import com.meltarix.portal.chimera.model.Message

class ChimeraLoginJsInterfaceListener(
    webView: WebView,
    private val chimeraCallback: CodeGrantActivity.ChimeraCallback
) : ChimeraJsInterface.JSInterfaceListener(webView) {

    private val brandDetectionCallback = object : BrandDetection.Callback {
        override fun startCodeGrantLogin(email: String, brand: String) {
            chimeraCallback.startCodeGrantCallback(email, brand)
        }

        override fun sendResponse(message: Message) {
            postMessageJsCall(message)
        }
    }

    /**
     * The list is built once, so every call returns the same BrandDetection instance, and that
     * instance queries already added e-mails through the passed function on each check.
     */
    private val supportedInterfaceList: List<CallMethodJsInterface> =
        listOf(BrandDetection(brandDetectionCallback, chimeraCallback.getAlreadyAddedEmails))

    override fun submitExceptionToSentry(throwable: Throwable) {
        chimeraCallback.crashManagerCallback(throwable, "LoginWebViewException")
    }

    override fun getSupportedInterfaceList(): List<CallMethodJsInterface> {
        return supportedInterfaceList
    }
}
