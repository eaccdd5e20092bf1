package com.meltarix.portal.account

/**
 * One account as the older parts of the app see it; every value is read from the account store.
 */
class Account(private val store: Preferences, val uuid: String) {

    private val preferences get() = store.preferences

    val id: Long get() = preferences.getLong("$uuid.id", 0)

    val email: String get() = preferences.getString("$uuid.email", "")!!

    /** Brand number as BrandHelper.detectBrand gives it: 0 GMX, 1 WEB.DE, 2 mail.com, 3 1&1. */
    val brand: Int get() = preferences.getInt("$uuid.brand", 0)

    /** "-NONE-" when the account has no spam folder. */
    var spamFolderName: String
        get() = preferences.getString("$uuid.spamFolderName", "Spam")!!
        set(value) { preferences.edit().putString("$uuid.spamFolderName", value).commit() }

    var isPgpEnabled: Boolean
        get() = preferences.getBoolean("$uuid.pgpEnabled", false)
        set(value) { preferences.edit().putBoolean("$uuid.pgpEnabled", value).commit() }

    /** The account as Android's AccountManager knows it, e.g. for the cloud upload. */
    val androidAccount: android.accounts.Account get() = android.accounts.Account(email, "de.web.mobile.android.mail")

    /** The account's cloud (SmartDrive) endpoint, stored at sign-in; null when none is known. */
    val mobileContextEndpoint: String? get() = preferences.getString("$uuid.mobileContextEndpoint", null)
}
