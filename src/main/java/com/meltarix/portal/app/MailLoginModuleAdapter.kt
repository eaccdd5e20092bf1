/*
 * Connects the login module to the app. Logins use the code grant. downloadCocosConfigs posts the
 * bundle id and the prefilled Cocos context as JSON to the config endpoint, then rewrites the
 * shared Cocos values from the reply on OkHttp's thread. The configuration and context provider
 * are rebuilt for each download from the current accounts, screen width and package info. The
 * result is reported through one of the two callbacks.
 */
package com.meltarix.portal.app

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.LoginType
import com.meltarix.portal.android.mail.trusteddialog.network.TrustedDialogCocosConfiguration
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation
import de.web.mobile.android.mail.R
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The app's side of the login module: accounts sign in through the code grant, and the Cocos
 * configuration comes from the Cocos config service (at the app's services address) into the
 * values the config blocks read.
 */
class MailLoginModuleAdapter(private val component: AppComponent) : LoginModuleAdapter {

    override val loginType = LoginType.CODE_GRANT

    private val context get() = component.context
    private val client = OkHttpClient()
    private val mapper = jacksonObjectMapper()

    /**
     * This is read on each access, so it follows configuration changes. For example, a 411 dp
     * smallest width gives "phone" and 800 dp gives "tablet".
     */
    private val deviceClass get() = if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"

    /**
     * Looked up again on each access, for the app's own package with flags 0.
     */
    private val packageInfo get() = context.packageManager.getPackageInfo(context.packageName, 0)

    fun cocosContextProvider() = AccountsCocosContextProvider(
        deviceClass, component.accountManager.accounts.toTypedArray(), packageInfo,
        PackageInformation(context), AppSettingsPreferences(context)
    )

    fun cocosConfiguration() = TrustedDialogCocosConfiguration(
        endpointUrl = component.servicesBaseUrl + context.getString(R.string.cocos_config_endpoint),
        bundleId = context.getString(R.string.cocos_bundle_id),
        deviceClass = deviceClass,
        packageInfo = packageInfo,
        bucket = AppSettingsPreferences(context).getCocosBucket(),
        contextBuilder = cocosContextProvider().getPreFilledBuilder()
    )

    override fun downloadCocosConfigs(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        val configuration = cocosConfiguration()
        val body = mapper.writeValueAsString(
            mapOf("bundleId" to configuration.getCocosBundleId(), "context" to configuration.getCocosContext())
        )
        val request = Request.Builder().url(configuration.getCocosEndpointUrl())
            .post(body.toRequestBody("application/json".toMediaType())).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = onError(e)

            override fun onResponse(call: Call, response: Response) {
                // use closes the response even when store throws. Any exception from store,
                // including RequestException for a non-success status, goes to onError; otherwise
                // onSuccess runs.
                runCatching { response.use { store(it) } }.fold({ onSuccess() }, onError)
            }
        })
    }

    /** Replaces the stored values with the answer's blocks, one "<block>.<key>" value each. */
    private fun store(response: Response) {
        if (!response.isSuccessful) throw RequestException("Cocos config download failed: HTTP ${response.code}")
        // clear() drops every stored value, so keys missing from the reply disappear. Nothing is
        // written before commit, so a parse failure leaves the old values in place.
        val editor = component.cocosConfigValues.values.edit().clear()
        mapper.readTree(response.body!!.string()).fields().forEach { (block, values) ->
            values.fields().forEach { (key, value) ->
                val name = "$block.$key"
                // The order of these tests matters. With block "mail", 5 is stored as Int
                // "mail.<key>", 5000000000 as Long, and 1.5 as Float. Anything else, including
                // nulls and nested objects, is stored as text.
                when {
                    value.isBoolean -> editor.putBoolean(name, value.booleanValue())
                    value.isInt -> editor.putInt(name, value.intValue())
                    value.isIntegralNumber -> editor.putLong(name, value.longValue())
                    value.isNumber -> editor.putFloat(name, value.floatValue())
                    else -> editor.putString(name, value.asText())
                }
            }
        }
        // commit writes synchronously before onSuccess runs, so readers see the new values when
        // the callback fires.
        editor.commit()
    }
}
