package com.meltarix.portal.mail.maillist

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.mail.maillist.data.toFolderRepresentation
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.model.Order
import com.meltarix.portal.model.SearchQuery
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** The mail list's view of the mail store: folders, their refresh state and the mails of a list. */
class MailListRepo @Inject constructor(database: MailDatabase) {

    private val folderDao = database.folderDao()
    private val mailDao = database.mailDao()

    fun updateFolderIsRefreshing(folder: Folder, isRefreshing: Boolean) = when (folder) {
        is Folder.ImapFolder -> folderDao.setFolderRefreshing(folder.id, isRefreshing)
        is Folder.VirtualFolder -> folderDao.setVirtualFolderRefreshing(folder.id, isRefreshing)
    }

    /** Every account's inbox, for the unified account. */
    fun getUnifiedFolderFlow(): Flow<List<FolderRepresentation>> =
        folderDao.getFoldersOfTypeFlow(FolderTypes.INBOX).map { folders -> folders.map { it.toFolderRepresentation() } }

    fun getFolderFlow(folder: Folder): Flow<FolderRepresentation> = when (folder) {
        is Folder.ImapFolder -> folderDao.getFolderFlow(folder.id).filterNotNull().map { it.toFolderRepresentation() }
        is Folder.VirtualFolder -> folderDao.getVirtualFolderFlow(folder.id).filterNotNull().map { it.toFolderRepresentation() }
    }

    /** The real folder whose mails a folder shows: a virtual folder shows its account's folder of its type. */
    fun getMailFolderId(folder: Folder): Long? = when (folder) {
        is Folder.ImapFolder -> folder.id
        is Folder.VirtualFolder -> folderDao.getVirtualFolder(folder.id)?.let {
            folderDao.getFolderOfType(it.accountId, FolderTypes.convertSmartFolderTypeToFolderType(it.type))?.id
        }
    }

    /** The mails of the list, newest first; the unified account's are those of [unifiedFolders]. */
    fun getMailsFlow(accountId: Long, list: MailList, unifiedFolders: List<FolderRepresentation>?): Flow<List<Mail>> = when {
        unifiedFolders != null -> if (unifiedFolders.isEmpty()) flowOf(emptyList()) else
            combine(unifiedFolders.map { mailDao.getMailsInFolderFlow(it.id) }) { lists -> lists.flatMap { it }.sortedByDescending { it.date } }
        list is SearchQuery -> mailDao.searchMailsFlow(accountId, list.query)
        list is Order -> mailDao.getMailsByUidsFlow(accountId, list.remoteMailUids)
        else -> getMailFolderId(list as Folder)?.let { mailDao.getMailsInFolderFlow(it) } ?: flowOf(emptyList())
    }

    /**
     * The account and folder to use for [folder] of [accountId]: the folder itself when it is stored
     * (with its own account), else the account's inbox, else the first account's inbox; null when
     * the store holds no inbox at all.
     */
    suspend fun findValidFolder(accountId: Long, folder: Folder): Pair<Long, Folder>? {
        val ownAccount = when (folder) {
            is Folder.ImapFolder -> folderDao.getFolder(folder.id)?.accountId
            is Folder.VirtualFolder -> folderDao.getVirtualFolder(folder.id)?.accountId
        }
        if (ownAccount != null && (ownAccount == accountId || accountId == FolderTypes.ALL_ACCOUNTS.toLong())) {
            return ownAccount to folder
        }
        val inbox = folderDao.getFolderOfType(accountId, FolderTypes.INBOX)
            ?: folderDao.getFoldersOfTypeFlow(FolderTypes.INBOX).first().firstOrNull()
        return inbox?.let { it.accountId to Folder.ImapFolder(it.id) }
    }
}
