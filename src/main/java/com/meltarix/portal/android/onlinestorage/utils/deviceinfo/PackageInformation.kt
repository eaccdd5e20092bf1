/*
 * Reads the app's own package info through the package manager and returns its int version code.
 */
package com.meltarix.portal.android.onlinestorage.utils.deviceinfo

import android.content.Context

/** The installed app's package details. */
class PackageInformation(private val context: Context) {

    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
