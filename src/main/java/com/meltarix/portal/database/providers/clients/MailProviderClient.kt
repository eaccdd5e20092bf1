package com.meltarix.portal.database.providers.clients

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.database.orm.Mail

/** Reads and writes single mails of the store for the mail view. */
class MailProviderClient(database: MailDatabase) {

    private val mailDao = database.mailDao()

    fun getMail(mailId: Long): Mail? = mailDao.getMail(mailId)

    fun getMailTextBody(mailId: Long): String? = mailDao.getTextBody(mailId)

    /** Records the mail's downloaded body file and its body state. */
    fun setMailBody(mailId: Long, localBodyUri: String, state: Int) = mailDao.setBody(mailId, localBodyUri, state)

    fun setShowPicturesForMail(mailId: Long, showPictures: Boolean) = mailDao.setShowPictures(mailId, showPictures)
}
