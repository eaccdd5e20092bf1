package com.meltarix.portal.android.cocos.model.context

import com.meltarix.portal.android.cocos.model.context.types.AppBrand

/** The app, device and accounts that ask the Cocos config service for their configuration. */
data class CocosContext(
    val appName: String,
    val debug: Boolean,
    val deviceType: String,
    val appBrand: AppBrand,
    val language: String,
    val country: String,
    val manufacturer: String,
    val model: String,
    val osVersion: Int,
    val versionName: String,
    val versionCode: Int,
    val generalProperties: Map<String, Any>,
    val accounts: List<Account>,
)
