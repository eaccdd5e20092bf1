package com.meltarix.portal.android.securityverification.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

/** The security verification module's tracked actions. */
enum class TrackerSections : TrackerSection {
    NOTIFICATION_SHOW,
    LOGIN_CONFIRM,
    LOGIN_BLOCK
}
