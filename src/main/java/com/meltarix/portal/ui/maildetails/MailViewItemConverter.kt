package com.meltarix.portal.ui.maildetails

import com.meltarix.portal.android.database.room.entities.InboxAdEntity
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.maildetails.viewitem.InboxAdViewItem
import com.meltarix.portal.ui.maildetails.viewitem.MailViewItem

/** Turns stored mails and inbox ads into what the mail view shows. */
class MailViewItemConverter {

    /** A mail whose body state is null has not had its body downloaded yet. */
    fun fromMailToMailViewItem(mail: Mail, folder: Folder?): MailViewItem = MailViewItem(
        mail.uid,
        isEncryptedMail(mail),
        mail.bodyDownloaded != null,
        mail.smartHeaderType,
        mail.trustedLogoId,
        mail.trustedCheckId
    )

    fun fromMailToInboxAdViewItem(mail: Mail, inboxAd: InboxAdEntity): InboxAdViewItem =
        InboxAdViewItem(mail.id, inboxAd.title, inboxAd.text, inboxAd.clickUrl)

    fun isEncryptedMail(mail: Mail): Boolean = mail.isEncrypted
}
