/*
 * Adds to Tracker the mail-specific calls, which take a folder type, an account and one or more
 * mail ids. It also holds a readable and writable slot for the mail now on screen.
 */
package com.meltarix.portal.android.mail.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection

/** Tracking calls of the mail list and the mail view. */
interface MailModuleTracker : Tracker {

    var displayedMailState: DisplayedMailState?

    fun trackMailAction(trackerSection: TrackerSection, folderType: Int, mailIds: Set<Long>, accountId: Long)

    fun trackMailAction(trackerSection: TrackerSection, folderType: Int, mailIds: Set<Long>, accountId: Long, additionalLabels: String)

    /**
     * Takes the wider HostTrackerSection rather than TrackerSection, so any host section works
     * here as well as the app's own.
     */
    fun trackSingleMailAction(trackerSection: HostTrackerSection, folderType: Int, mailId: Long, accountId: Long, additionalLabels: String)

    fun trackingTrustedMail(trustedLogoId: String?, trustedCheckId: String, trackerSection: TrackerSection, folderType: Int, accountId: Long)

    fun trackingPGAMail(mailId: Long, trackerSection: TrackerSection)

    fun trackingPGAMailLinkClick(trustedLogoId: String, trustedCheckId: String, messageUid: String, accountId: Long)
}
