package com.meltarix.portal.android.securityverification.type

/**
 * The kinds of security event a push or the prompt check can open. [value] is the push's
 * "subtype" value; [notificationTag] is the tag its notifications carry per account.
 */
enum class SecuritySubtype(val value: String, val notificationTag: String) {
    SUSPICIOUS_LOGIN("suspicious_login", "security_suspicious_login"),
    UNVERIFIED_LOGIN("unverified_login", "security_unverified_login");

    fun trackingLabel(): String = value
}
