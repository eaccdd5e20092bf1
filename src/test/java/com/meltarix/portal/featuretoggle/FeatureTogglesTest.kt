/*
 * Checks two configuration readers from the app component: the login verification prompt feature
 * and the tracking2 configuration provider. Both read from two preference stores: the cocos config
 * values and the app's preferences, which the tests call the drawer. The tests write to these
 * stores with commit() and then read through the readers. The config key names and drawer key
 * names used here are the ones the readers look up.
 */
package com.meltarix.portal.featuretoggle

import com.meltarix.portal.app.MailApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeatureTogglesTest {

    private val app = RuntimeEnvironment.getApplication() as MailApplication
    private val component = app.appComponent
    /**
     * commit() writes synchronously, so a value written to either store is visible to the next
     * read in the same test.
     */
    private val cocos = component.cocosConfigValues.values
    private val drawer = component.preferences.preferences

    @Test
    fun loginVerificationPromptFollowsConfigAndOverrideButNeverAnAccount() {
        val feature = component.loginVerificationPromptFeature
        assertFalse(feature.isEnabledByConfig())
        assertFalse(feature.isEnabledByOverride())

        // The config key and the drawer override key are separate, and each one turns on only its
        // own check.
        cocos.edit().putBoolean("features.loginVerificationPromptEnabled", true).commit()
        drawer.edit().putBoolean("debug_login_verification_prompt_enabled", true).commit()
        assertTrue(feature.isEnabledByConfig())
        assertTrue(feature.isEnabledByOverride())

        // Comparing the exception's exact class, rather than using assertThrows, also fails the
        // test if no exception is thrown or if a subclass is thrown.
        val account = component.preferences.newAccount("a@example.com", 1)
        assertEquals(
            IllegalStateException::class.java,
            runCatching { feature.isAvailableForAccount(account) }.exceptionOrNull()?.javaClass
        )
    }

    @Test
    fun trackingConfigurationIsOffOutsideDebugAndTakesTheDrawerOnlyWhenSetOffItsDefault() = runBlocking {
        val provider = component.tracking2ConfigurationProvider
        cocos.edit().putBoolean("tracking2.enabled", true).putInt("tracking2.batchSize", 20)
            .putInt("tracking2.maxEventsCountToStore", 50).commit()

        // With isDebug false, all of these read as off or zero, even though cocos has tracking
        // enabled and sets a batch size.
        assertFalse(provider.isTracking2Enabled(isDebug = false))
        assertEquals(0, provider.getBatchSize(isDebug = false))
        assertEquals(0, provider.getSendIntervalInSeconds(isDebug = false))

        // drawer at its defaults: the cocos values win; a drawer false never masks a cocos true
        assertTrue(provider.isTracking2Enabled(isDebug = true))
        assertEquals(20, provider.getBatchSize(isDebug = true))
        assertEquals(50, provider.getMaxEventCountToStore(isDebug = true))
        // Neither store sets an expire threshold, so 10080 comes from the provider itself.
        assertEquals(10080, provider.getExpireThresholdInMinutes(isDebug = true))

        // Once the drawer holds non-default values, they take priority over cocos: the batch size
        // becomes 7 instead of 20.
        drawer.edit().putInt("debug_tracking2_batch_size", 7).putInt("debug_tracking2_send_interval_in_seconds", 1)
            .commit()
        assertEquals(7, provider.getBatchSize(isDebug = true))
        assertEquals(1, provider.getSendIntervalInSeconds(isDebug = true))

        // The last send time is read back through the provider itself, outside the isDebug rules.
        provider.setLastSendTrackingTime(1234L)
        assertEquals(1234L, provider.getLastSendTrackingTime())
    }
}
