package com.meltarix.portal.database.repositories

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.database.orm.Mail
import io.reactivex.Flowable
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlowable

class MailRepository(database: MailDatabase) {

    private val mailDao = database.mailDao()

    /** Throws when the mail is not stored. */
    fun getMail(mailId: Long): Mail = mailDao.getMail(mailId) ?: throw NoSuchElementException("No mail $mailId")

    /** The mails of [mailIds] that are stored. */
    fun getMails(mailIds: Set<Long>): List<Mail> = mailDao.getMails(mailIds)

    /**
     * The mail as stored now, then again on every change of it; nothing while it is not stored.
     * Each emission is a fresh copy, so a subscriber may change it without hiding later changes.
     */
    fun getMailUpdatesFlowable(mailId: Long): Flowable<Mail> =
        mailDao.getMailFlow(mailId).filterNotNull().distinctUntilChanged().map { it.copy() }.asFlowable()

    /** The distinct folder types of the mails' folders. */
    fun getFolderTypesForMailIds(mailIds: Set<Long>): List<Int> = mailDao.getFolderTypesForMailIds(mailIds)
}
