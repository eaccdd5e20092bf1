package com.meltarix.portal.android.mail.tracking2.internal

import java.util.UUID

/**
 * Screen-view ids: each real screen view gets a new id, which the user events after it reuse.
 * Dummy screens get their own id and leave the current one alone.
 */
class ScreenViewTracker {

    private var currentScreenViewId: String? = null

    /** @throws IllegalStateException for a user event before any screen view */
    @Synchronized
    fun getScreenViewId(clearTrackerState: Boolean): String {
        if (clearTrackerState) {
            currentScreenViewId = UUID.randomUUID().toString()
        }
        return checkNotNull(currentScreenViewId) { "No screen view tracked yet" }
    }

    fun getDummyScreenViewId(): String = UUID.randomUUID().toString()
}
