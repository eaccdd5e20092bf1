package com.meltarix.portal.manager

import android.content.Context
import android.content.SharedPreferences

/**
 * The Cocos configuration values the app has downloaded, one flat key each ("<block>.<key>"), in
 * their own preferences file. Absent values read as the caller's default.
 */
class CocosConfigValues(context: Context) {

    val values: SharedPreferences = context.getSharedPreferences("cocos_config", Context.MODE_PRIVATE)
}
