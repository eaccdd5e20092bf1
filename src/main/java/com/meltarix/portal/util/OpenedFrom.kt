package com.meltarix.portal.util

/** Where a mail or a link in it was opened from. */
enum class OpenedFrom {
    UNKNOWN,
    NEWSLETTER_WEBVIEW
}
