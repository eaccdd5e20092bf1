/*
 * Checks what the login module adapter hands to Cocos: the configuration built from the
 * services_base_url preference and the default locale, and the context from the pre-filled
 * builder, which also carries the accounts. Both tests change the JVM-wide default locale, and the
 * After method puts the saved one back. The accounts are created when the test instance is built,
 * so each test sees both of them.
 */
package com.meltarix.portal.android.mail.login

import com.meltarix.portal.android.cocos.model.context.types.AppBrand
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.app.MailApplication
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CocosContextTest {

    private val app = RuntimeEnvironment.getApplication() as MailApplication
    private val adapter = app.appComponent.loginModuleAdapter
    private val defaultLocale = Locale.getDefault()
    private val accounts = listOf(
        app.appComponent.preferences.newAccount("b@example.org", 1),
        app.appComponent.preferences.newAccount("a@example.org", 0),
    )

    /**
     * Locale.setDefault is global to the JVM, so without this the next test would run under the
     * locale left behind here.
     */
    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun trustedDialogConfigurationCarriesTheMailAppsContext() {
        Locale.setDefault(Locale.GERMANY)
        // commit writes synchronously, so cocosConfiguration already reads this base URL; the
        // endpoint asserted next is that base with cocos/config appended.
        app.appComponent.preferences.preferences.edit().putString("services_base_url", "http://localhost:1/").commit()
        val configuration = adapter.cocosConfiguration()
        val context = configuration.getCocosContext()
        assertEquals("http://localhost:1/cocos/config", configuration.getCocosEndpointUrl())
        assertEquals("mail.android", configuration.getCocosBundleId())
        assertEquals("mail", context.appName)
        assertEquals(AppBrand.WEBDE, context.appBrand)
        assertEquals("de", context.language)
        assertEquals("DEU", context.country)
        assertEquals("7.46.1", context.versionName)
        assertEquals(AppSettingsPreferences(app).getCocosBucket(), context.generalProperties["bucket"])
    }

    @Test
    fun prefilledBuilderCarriesTheAccountsInOrder() {
        Locale.setDefault(Locale.GERMAN)
        val context = adapter.cocosContextProvider().getPreFilledBuilder().build()
        assertEquals("file", context.appName)
        assertEquals(AppBrand.WEBDE, context.appBrand)
        // Locale.GERMAN has no country, and for it the builder reports "de_" with an empty
        // country, while Locale.GERMANY in the other test gives "de" and "DEU".
        assertEquals("de_", context.language)
        assertEquals("", context.country)
        assertEquals("6.54.0", context.versionName)
        assertEquals(AppSettingsPreferences(app).getCocosBucket(), context.generalProperties["bucket"])
        assertEquals(listOf(accounts[0].uuid to "webde", accounts[1].uuid to "gmx"), context.accounts.map { it.id to it.brand })
    }
}
