package com.meltarix.portal.android.mail.tracking

/** The app's tracking call for one account's action. */
interface Tracker {
    fun callTracker(accountId: Long, trackerSection: TrackerSection, label: String = "")
}
