package com.meltarix.portal.android.securityverification.type

/** What opened the confirmation screen. */
enum class SecurityInitiatingSource {
    PUSH_NOTIFICATION,
    CLIENT_CONFIRMATION_PROMPT
}
