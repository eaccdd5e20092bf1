package com.meltarix.portal.database

import com.meltarix.portal.database.orm.Mail

/** Item types of a mail list's entries ([Mail.itemType]). */
object MailListItemTypeHelper {
    const val MAIL = 0
    const val INBOX_AD = 1

    @JvmStatic
    fun isInboxAd(mail: Mail): Boolean = mail.itemType == INBOX_AD
}
