/*
 * Prefills a new Cocos context builder for the online storage app with locale, device, debug flag,
 * version, bucket, brand and accounts. Subclasses decide through getCocosAccount how each element
 * of accounts becomes a Cocos Account. The builder is returned unbuilt.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos

import android.content.pm.PackageInfo
import android.os.Build

import com.meltarix.portal.android.cocos.model.context.Account
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder
import com.meltarix.portal.android.cocos.model.context.types.AppBrand
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation

import java.util.Locale
import java.util.MissingResourceException

abstract class GenericCocosContextProvider<T>(
    private val deviceClass: String,
    private val accounts: Array<T>,
    private val packageInfo: PackageInfo?,
    private val packageInformation: PackageInformation,
    private val appSettingsPreferences: AppSettingsPreferences
) {
    /**
     * Each call starts from a new CocosContextBuilder.
     */
    fun getPreFilledBuilder(): CocosContextBuilder = CocosContextBuilder()
        .apply {
            // Joins language and country, so English in the United States gives "en_US" and an
            // empty country gives "en_".
            val language: String = "${Locale.getDefault().language}_${Locale.getDefault().country}"
            setAppName("file")
            setDebug(HostBuildConfig.isDebug())
            setDeviceType(deviceClass)
            // Replaced by the detected brand only when packageInfo is non-null.
            setAppBrand(AppBrand.UNKNOWN)
            setLanguage(language)
            setCountry(getISO3166Alpha3CountryCode())
            setManufacturer(Build.MANUFACTURER)
            setModel(Build.MODEL)
            setOsVersion(Build.VERSION.SDK_INT)
            setVersionName("6.54.0")
            setVersionCode(packageInformation.getVersionCode())
            putGeneralProperty("bucket", appSettingsPreferences.getCocosBucket())
            if (packageInfo != null) {
                setAppBrand(getAppBrand(BrandHelper.detectBrand(packageInfo.packageName)))
            }
            accounts.forEach { addAccount(getCocosAccount(it)) }
        }

    // Maps the brand id returned by BrandHelper.detectBrand to the Cocos brand
    private fun getAppBrand(appBrand: Int): AppBrand = when (appBrand) {
        // Example: id 0 maps to GMX.
        0 -> AppBrand.GMX
        1 -> AppBrand.WEBDE
        2 -> AppBrand.MAILCOM
        3 -> AppBrand.EUE
        else -> AppBrand.UNKNOWN
    }

    /**
     * Falls back to an empty string when the locale's country has no ISO 3166 alpha-3 code.
     */
    private fun getISO3166Alpha3CountryCode(): String = try {
        Locale.getDefault().isO3Country
    } catch (e: MissingResourceException) {
        ""
    }

    /**
     * Converts one account of type T and is called for every element of accounts, in array order,
     * on each prefill.
     */
    protected abstract fun getCocosAccount(account: T): Account
}
