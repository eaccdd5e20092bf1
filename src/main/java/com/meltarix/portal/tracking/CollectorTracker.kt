/*
 * Turns the app's older tracking calls into tracking2 events, and every public call ends in the
 * synchronized track method. That method resolves the account's uuid, checks the tracking2 switch
 * and, when the "uuid/screen" pair differs from the last one, sends a ScreenViewEvent before the
 * UserEvent. currentScreen is the only mutable state, and it is read and written only under that
 * lock. Mail actions of the unified account are first split per real account through the mail
 * repository.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.mail.tracking.DisplayedMailState
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking2.Collector
import com.meltarix.portal.android.mail.tracking2.event.ScreenViewEvent
import com.meltarix.portal.android.mail.tracking2.event.UserEvent
import com.meltarix.portal.android.mail.tracking2.model.EventData
import com.meltarix.portal.android.mail.tracking2.model.UserInteractionInfo
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.featuretoggle.features.Tracking2ConfigurationProvider
import kotlinx.coroutines.runBlocking

/**
 * The app's older tracking calls, handed to the tracking2 [Collector] as user events of the
 * account (given by its database id; for a PGA mail, and for the unified account's mail actions,
 * the mail's account). These calls name no screens, so this tracker keeps its own fork of the
 * collector and tracks a screen view whenever the calls move to another screen or account.
 * Nothing is tracked while tracking2 is off.
 */
class CollectorTracker(
    collector: Collector,
    private val preferences: Preferences,
    private val configurationProvider: Tracking2ConfigurationProvider,
    private val moduleAdapter: AppTracking2ModuleAdapter,
    private val mailRepository: MailRepository
) : MailModuleTracker, TrackingModulePlugin {

    /**
     * Every event of this class goes through this fork, never through the injected collector.
     */
    private val collector = collector.fork()
    /**
     * Holds the last "accountUid/screen" for which a screen view was sent. It is null until the
     * first tracked call, so that call always sends a screen view.
     */
    private var currentScreen: String? = null

    /**
     * Volatile, so a state set on one thread is seen by others without taking the lock.
     */
    @Volatile
    override var displayedMailState: DisplayedMailState? = null

    /**
     * Tracked on the "app" screen, with the section's enum name as the action and label as the
     * component label.
     */
    override fun callTracker(accountId: Long, trackerSection: TrackerSection, label: String) =
        track(accountId, SCREEN_APP, trackerSection.name, UserInteractionInfo(componentLabel = label))

    /**
     * Delegates with empty additional labels.
     */
    override fun trackMailAction(trackerSection: TrackerSection, folderType: Int, mailIds: Set<Long>, accountId: Long) =
        trackMailAction(trackerSection, folderType, mailIds, accountId, "")

    override fun trackMailAction(trackerSection: TrackerSection, folderType: Int, mailIds: Set<Long>, accountId: Long, additionalLabels: String): Unit =
        if (accountId == FolderTypes.ALL_ACCOUNTS.toLong()) {
            mailRepository.getMails(mailIds).groupBy({ it.accountId }, { it.id })
                .forEach { (account, ids) -> trackMailAction(trackerSection, folderType, ids.toSet(), account, additionalLabels) }
        } else {
            // The action object reads like "mails=4,9", in the set's iteration order; an empty set
            // gives "mails=".
            track(accountId, SCREEN_MAIL_LIST, trackerSection.name, mailInfo(folderType, "mails=" + mailIds.joinToString(","), additionalLabels))
        }

    override fun trackSingleMailAction(trackerSection: HostTrackerSection, folderType: Int, mailId: Long, accountId: Long, additionalLabels: String) =
        track(accountId, SCREEN_MAIL_VIEW, trackerSection.name, mailInfo(folderType, "mail=$mailId", additionalLabels))

    /**
     * A null logo id appears as the text "null" in the action object.
     */
    override fun trackingTrustedMail(trustedLogoId: String?, trustedCheckId: String, trackerSection: TrackerSection, folderType: Int, accountId: Long) =
        track(accountId, SCREEN_MAIL_VIEW, trackerSection.name, mailInfo(folderType, "trustedLogoId=$trustedLogoId;trustedCheckId=$trustedCheckId", ""))

    /**
     * The account comes from the stored mail, not from the caller.
     */
    override fun trackingPGAMail(mailId: Long, trackerSection: TrackerSection) =
        track(mailRepository.getMail(mailId).accountId, SCREEN_MAIL_VIEW, trackerSection.name, UserInteractionInfo(userActionObject = "mail=$mailId"))

    /**
     * Uses a fixed action name instead of a section's enum name.
     */
    override fun trackingPGAMailLinkClick(trustedLogoId: String, trustedCheckId: String, messageUid: String, accountId: Long) =
        track(accountId, SCREEN_MAIL_VIEW, "PGA_MAIL_LINK_CLICK", UserInteractionInfo(
            userActionObject = "trustedLogoId=$trustedLogoId;trustedCheckId=$trustedCheckId;mailUid=$messageUid"))

    /** Tracking is allowed for a known account while tracking2 is on. */
    override fun getTrackingAccountInfo(accountId: Long): TrackingAccountInfo? =
        preferences.getAccount(accountId)?.let { TrackingAccountInfo(TrackingPermissions(isTrackingEnabled())) }

    /**
     * runBlocking blocks the calling thread until the provider answers, on every track call and
     * every account info query.
     */
    private fun isTrackingEnabled() = runBlocking { configurationProvider.isTracking2Enabled(moduleAdapter.isDebug) }

    /**
     * The folder type goes to the result state, the labels to the component label, and the mail
     * text to the action object.
     */
    private fun mailInfo(folderType: Int, mails: String, labels: String) =
        UserInteractionInfo(componentLabel = labels, componentResultState = "folderType=$folderType", userActionObject = mails)

    /**
     * The lock keeps the check and update of currentScreen, and the order of screen view then user
     * event, from interleaving across threads.
     */
    @Synchronized
    private fun track(accountId: Long, screen: String, action: String, info: UserInteractionInfo) {
        // An unknown account drops the event before the toggle is even queried.
        val accountUid = preferences.getAccount(accountId)?.uuid ?: return
        if (!isTrackingEnabled()) return
        // Example: a maillist call for account A followed by a mailview call sends a mailview
        // screen view; a second mailview call sends none. A change of account also sends one.
        if (currentScreen != "$accountUid/$screen") {
            collector.track(accountUid, ScreenViewEvent(eventData("screen_view", screen, screen), screenName = screen))
            // Updated only after a screen view is sent, so calls skipped while tracking is off
            // leave it unchanged.
            currentScreen = "$accountUid/$screen"
        }
        // The copy overwrites any componentPath and userAction the caller set.
        collector.track(accountUid, UserEvent(eventData("user_action", action, screen), info.copy(componentPath = screen, userAction = action)))
    }

    private fun eventData(type: String, content: String, screen: String) =
        EventData(businessEventType = type, contentName = content, pageType = screen, applicationArea = "mail")

    /**
     * These names serve as pageType, componentPath and part of the currentScreen key.
     */
    private companion object {
        const val SCREEN_APP = "app"
        const val SCREEN_MAIL_LIST = "maillist"
        const val SCREEN_MAIL_VIEW = "mailview"
    }
}
