package com.meltarix.portal.android.lib.brand

/** Tells the app's brand from its package name. */
object BrandHelper {

    /** The package name segment of each brand, in the order of the brand numbers. */
    private val brandSegments = listOf("gmx", "web", "mailcom", "eue")

    /** 0 GMX, 1 WEB.DE, 2 mail.com, 3 1&1; -1 when no segment of [packageName] names a brand. */
    @JvmStatic
    fun detectBrand(packageName: String): Int {
        val segments = packageName.split('.')
        return brandSegments.indexOfFirst { it in segments }
    }
}
