/*
 * Supplies Cocos with an endpoint, a bundle id and a context that describes this mail app and
 * device. getCocosContext runs prefill on the injected builder to write app, locale, device,
 * version and bucket fields, then builds it. Brand and version code come from packageInfo when it
 * is present; otherwise they stay UNKNOWN and 0.
 */
package com.meltarix.portal.android.mail.trusteddialog.network

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import com.meltarix.portal.android.cocos.CocosConfiguration
import com.meltarix.portal.android.cocos.model.context.CocosContext
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder
import com.meltarix.portal.android.cocos.model.context.types.AppBrand
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.android.mail.authentication.BuildConfig

import java.util.Locale
import java.util.MissingResourceException

import timber.log.Timber

class TrustedDialogCocosConfiguration(
    private val endpointUrl: String,
    private val bundleId: String,
    private val deviceClass: String,
    private val packageInfo: PackageInfo?,
    private val bucket: Float,
    private val contextBuilder: CocosContextBuilder
) : CocosConfiguration {

    /**
     * Each call reapplies prefill to the same injected builder instance before building.
     */
    override fun getCocosContext(): CocosContext = contextBuilder
        .prefill()
        .build()

    override fun getCocosEndpointUrl(): String = endpointUrl

    override fun getCocosBundleId(): String = bundleId

    private fun CocosContextBuilder.prefill(): CocosContextBuilder {
        setAppName("mail")
        setDebug(false)
        setDeviceType(deviceClass)
        // This is the default brand, and it is replaced below only when packageInfo is non-null,
        // so the later set must stay after this one.
        setAppBrand(AppBrand.UNKNOWN)
        setLanguage(Locale.getDefault().language)
        setCountry(getISO3166Alpha3CountryCode())
        setManufacturer(Build.MANUFACTURER)
        setModel(Build.MODEL)
        setOsVersion(Build.VERSION.SDK_INT)
        setVersionName(BuildConfig.MAIL_VERSION_NAME)
        setVersionCode(provideVersionCode())
        putGeneralProperty("bucket", bucket)
        if (packageInfo != null) {
            setAppBrand(getAppBrand(BrandHelper.detectBrand(packageInfo.packageName)))
        }
        return this
    }

    /**
     * isO3Country throws MissingResourceException when the locale's country has no three-letter
     * code, so an empty string is sent and the context build does not fail.
     */
    private fun getISO3166Alpha3CountryCode(): String = try {
        Locale.getDefault().isO3Country
    } catch (e: MissingResourceException) {
        ""
    }

    // Maps the brand id returned by BrandHelper.detectBrand to the Cocos brand
    private fun getAppBrand(appBrand: Int): AppBrand = when (appBrand) {
        // Example: detectBrand returning 2 yields MAILCOM, and any id outside 0 to 3 yields
        // UNKNOWN.
        0 -> AppBrand.GMX
        1 -> AppBrand.WEBDE
        2 -> AppBrand.MAILCOM
        3 -> AppBrand.EUE
        else -> AppBrand.UNKNOWN
    }

    /**
     * Reads versionCode from packageInfo and stays 0 when packageInfo is null.
     */
    private fun provideVersionCode(): Int {
        var versionCode = 0
        try {
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e, "didn't find the package")
        }
        return versionCode
    }
}
