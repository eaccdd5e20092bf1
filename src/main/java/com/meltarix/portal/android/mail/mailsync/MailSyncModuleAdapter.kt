package com.meltarix.portal.android.mail.mailsync

import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.mailsync.data.Folders
import com.meltarix.portal.android.mail.mailsync.exception.QueueException
import com.meltarix.portal.android.mail.mailsync.network.MailSyncNetworkCommunicator
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.model.Folder

/**
 * An application adapter for the mailsync module.
 * <p>
 * This adapter is injected into the mailsync module adapter layer
 * and allows the module code to communicate with platform code.
 */
@Suppress("TooManyFunctions")
interface MailSyncModuleAdapter {

    /**
     * Retrieve the accountId located on core mail service.
     * This will return 0 if account could not be found.
     *
     * @param accountUUid is the uuid of the account to be searched
     * @return {@link Long} the accountId on core mail service
     */
    fun getAccountId(accountUUid: String): Long

    /**
     * Retrieve the communicator to communicate with core mail service using NetworkCommunicator
     *
     * @param accountUuid
     * @return {@Link MailSyncNetworkCommunicator}
     */
    fun getMailSyncServiceCommunicator(accountUuid: String): MailSyncNetworkCommunicator

    /**
     * This checks whether spam setting of a link should be displayed or not.
     *
     */
    @Throws(CommandException::class)
    fun refreshSpamSetting(accountUUid: String)

    /**
     * Get the eTag of the folders for given account uuid
     *
     * @param accountUuid
     * @return eTag or empty string if no etag could be found
     */
    fun getFoldersEtag(accountUuid: String): String

    /**
     * Saves the eTag of the folders for given account uuid
     *
     * @param accountUuid
     */
    fun saveFoldersEtag(accountUuid: String, eTag: String)

    /**
     * Persist non virtual folders in folderDbLayer
     *
     * @param accountUUid
     * @param nonVirtualFolders
     */
    fun persistNonVirtualFolders(accountUUid: String, nonVirtualFolders: List<Folders>)

    /**
     * Save all special folders in account status persistent layer
     *
     * @param accountUuid
     * @param specialFolderMap
     */
    fun saveSpecialFolders(accountUuid: String, specialFolderMap: Map<String, String>)

    /**
     * get eLogo and eSenderInfo for trusted mails trigger http request with given account/folder
     *
     * @param accountUuid
     * @param message response
     * @return eLogo and eSenderInfo
     */
    fun getTrustedMailIcons(accountUuid: String, message: RestMessageHeaderResponse?): Pair<String, String>?

    /**
     * gets the local messages and merge it to remote results
     * @param accountUuid
     * @param mailUuids to be searched as a collection
     * @return local results if any
     */
    @Throws(CommandException::class)
    fun searchForMessages(
        accountUuid: String,
        mailUuids: List<String>
    ): MutableMap<String, List<RestMessageHeaderResponse>>

    /**
     * used to update the ads inside inbox
     */
    fun updateInboxAds(accountUuid: String, folder: Folder.ImapFolder)

    /**
     * checks if the smart folders has an inbox type,
     * if so, will get the ENABLE_NATIVE feature flag value
     * to check if ads should be downloaded to inbox if they are not
     */
    fun retrieveInboxAdsForSmartFolderType(accountUUid: String)

    /**
     * if there is an exception caused by storage
     * that will be handled here
     * e.g. QuotaExceededExceptions
     *
     * @param exception
     * @param remoteQuery
     */
    fun handleDeviceFullException(accountUuid: String, exception: Exception, remoteQuery: String)

    /**
     * @return whether sync errors are being tracked
     */
    fun isSyncErrorTrackingActive(): Boolean

    /**
     * Checks for any hidden / missing text bodies
     * and downloads all
     *
     * @param accountUuid, accountId, folder
     */
    @Throws(QueueException::class)
    fun downloadTextBodies(accountUuid: String, accountId: Long, folder: Folder)
}
