/*
 * Answers the web page's "openBrandSignIn" calls in the WebSignIn namespace and either starts a
 * code grant login or rejects the call with a reason. callMethod reads the e-mail and brand from
 * the call parameters. It then checks, in order, that both are present, that the e-mail is not
 * already in the app, and that the brand is known. Each call that reaches these checks gets
 * exactly one response through the callback, keyed by the call id. Calls with any other method
 * name get no response at all.
 */
package com.meltarix.portal.android.mail.login.weblogin.chimera

import com.meltarix.portal.android.mail.account.data.AccountBrand
import com.meltarix.portal.chimera.CallMethodJsInterface
import com.meltarix.portal.chimera.model.Message
import com.meltarix.portal.chimera.model.response.ResponseCreator

class BrandDetection(
    private val callback: BrandDetection.Callback,
    private val getAlreadyAddedEmails: () -> Set<String>
) : CallMethodJsInterface(
    namespace = WEB_SIGN_IN_NAMESPACE,
    version = WEB_SIGN_IN_VERSION
) {
    override fun callMethod(id: String, methodName: String, parameters: Map<String, Any>) {
        // Any other method name falls through silently, so the page gets neither a resolve nor a
        // reject for it.
        if (methodName == OPEN_BRAND_SIGN_IN_METHOD_NAME) {
            val email: String? = parameters[EMAIL_ADDRESS] as? String
            // A value that is missing or not a String becomes null here and leads to the "empty or
            // null" rejection.
            val brand: String? = (parameters[BRAND] as? String)?.mapBrandFromBrandResolver()
            if (!email.isNullOrEmpty() && !brand.isNullOrEmpty()) {
                val accountBrand: AccountBrand = AccountBrand.getFromString(brand)
                // This check comes before the brand check, so an already added e-mail is rejected
                // this way even when its brand is unknown.
                if (isAccountAlreadyAdded(email)) {
                    callback.sendResponse(ResponseCreator.createResponseRejectPayload(
                        id = id,
                        reason = "$email is already added to the app"
                    ))
                } else if (accountBrand != AccountBrand.UNKNOWN) {
                    // The login is started before the resolve is sent, so the page learns of
                    // success only after the login has been triggered.
                    callback.startCodeGrantLogin(email, brand)
                    callback.sendResponse(ResponseCreator.createVoidResponseResolvePayload(id))
                } else {
                    callback.sendResponse(ResponseCreator.createResponseRejectPayload(
                        id = id,
                        reason = "$brand is unknown for the app"
                    ))
                }
            } else {
                callback.sendResponse(ResponseCreator.createResponseRejectPayload(
                    id = id,
                    reason = "Email/Brand is empty or null"
                ))
            }
        }
    }

    /**
     * A match regardless of letter case. The set is read again on every call, so accounts added
     * meanwhile count.
     */
    private fun isAccountAlreadyAdded(email: String) = getAlreadyAddedEmails().any {
        it.equals(email, ignoreCase = true)
    }

    /**
     * Only the exact lowercase "gmxnet" is remapped; any other value, including other casings,
     * passes through unchanged.
     */
    private fun String.mapBrandFromBrandResolver(): String {
        return when (this) {
            "gmxnet" -> {
                AccountBrand.GMXNET.value
            }
            else -> this
        }
    }

    interface Callback {
        fun startCodeGrantLogin(email: String, brand: String)
        fun sendResponse(message: Message)
    }

    private companion object {
        const val WEB_SIGN_IN_NAMESPACE = "WebSignIn"
        const val WEB_SIGN_IN_VERSION = "1.0.0"
        const val OPEN_BRAND_SIGN_IN_METHOD_NAME = "openBrandSignIn"
        const val EMAIL_ADDRESS = "eMailAddress"
        const val BRAND = "brand"
    }
}
