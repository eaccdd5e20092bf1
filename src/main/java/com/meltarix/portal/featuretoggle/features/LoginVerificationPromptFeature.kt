/*
 * Exposes the login verification prompt toggle, which is on when the features config block enables
 * it or when a debug preference is set, with that preference counting as false if unset.
 */
package com.meltarix.portal.featuretoggle.features

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.featuretoggle.Feature
import com.meltarix.portal.manager.FeaturesConfigBlock

class LoginVerificationPromptFeature(
    private val featuresConfigBlock: FeaturesConfigBlock,
    private val preferences: Preferences
) : Feature {

    override fun isEnabledByConfig() = featuresConfigBlock.isLoginVerificationPromptEnabled

    override fun isEnabledByOverride() = preferences.preferences.getBoolean("debug_login_verification_prompt_enabled", false)

    /**
     * Always throws, so this feature must be checked globally and never per account.
     */
    override fun isAvailableForAccount(account: Account) = throw IllegalStateException("Feature available not per account")
}
