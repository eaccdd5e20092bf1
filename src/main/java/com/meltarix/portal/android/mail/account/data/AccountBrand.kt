package com.meltarix.portal.android.mail.account.data

/**
 * The brands an account can belong to. The first four are in the order of the app's brand numbers
 * (BrandHelper.detectBrand, Account.brand).
 */
enum class AccountBrand(val value: String, val userVisibleStr: String) {
    GMX("gmx", "GMX"),
    WEBDE("webde", "WEB.DE"),
    MAILCOM("mailcom", "mail.com"),
    EUE("1und1", "1&1"),
    GMXNET("gmx.net", "GMX"),
    UNKNOWN("unknown", "");

    companion object {
        @JvmStatic
        fun getFromString(value: String?): AccountBrand = entries.firstOrNull { it != UNKNOWN && it.value == value } ?: UNKNOWN

        @JvmStatic
        fun fromNumber(number: Int): AccountBrand = entries.getOrNull(number)?.takeIf { it.ordinal < GMXNET.ordinal } ?: UNKNOWN
    }
}
