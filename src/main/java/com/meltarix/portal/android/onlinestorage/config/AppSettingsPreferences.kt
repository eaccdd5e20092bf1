package com.meltarix.portal.android.onlinestorage.config

import android.content.Context
import kotlin.random.Random

/** The app's own settings that its Cocos context carries. */
class AppSettingsPreferences(context: Context) {

    private val preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** This installation's Cocos bucket (0 until 100): drawn on first use, then kept. */
    fun getCocosBucket(): Float {
        if (!preferences.contains(KEY_COCOS_BUCKET)) {
            preferences.edit().putFloat(KEY_COCOS_BUCKET, Random.nextFloat() * 100).commit()
        }
        return preferences.getFloat(KEY_COCOS_BUCKET, 0f)
    }

    private companion object {
        const val KEY_COCOS_BUCKET = "cocos_bucket"
    }
}
