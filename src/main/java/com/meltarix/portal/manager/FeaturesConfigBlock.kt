package com.meltarix.portal.manager

/** The feature switches of the Cocos configuration. */
class FeaturesConfigBlock(private val cocos: CocosConfigValues) {

    val isLoginVerificationPromptEnabled: Boolean
        get() = cocos.values.getBoolean("features.loginVerificationPromptEnabled", false)
}
