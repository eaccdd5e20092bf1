package com.meltarix.portal.database.orm

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.meltarix.portal.database.MailListItemTypeHelper
import com.meltarix.portal.smartinbox.SmartHeaderType

/** One mail (or inbox ad item) of an account's folder, as stored in MailDatabase. */
@Entity(tableName = "mails", indices = [Index("folderId"), Index("uid")])
data class Mail(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var uid: String = "",
    var accountId: Long = 0,
    var folderId: Long = 0,
    var itemType: Int = MailListItemTypeHelper.MAIL,
    var subject: String? = null,
    var sender: String? = null,
    var recipients: String? = null,
    var date: Long = 0,
    var isStarred: Boolean = false,
    var isUnread: Boolean = true,
    var isTrusted: Boolean? = null,
    var trustedLogoId: String? = null,
    var trustedCheckId: String? = null,
    var bodyDownloaded: Int? = 0,
    var textBodyDownloaded: Int = 0,
    var textBody: String? = null,
    var localBodyUri: String? = null,
    var mailBodyUri: String? = null,
    var hasAttachments: Boolean = false,
    var hasImages: Boolean = false,
    var hasHtmlDisplayPart: Boolean = false,
    var hasDisplayParts: Boolean = false,
    var shouldShowPictures: Boolean = false,
    var dispositionNotificationExpected: Boolean = false,
    var newsletterUnsubscribeUri: String? = null,
    var isOneClickNewsletterUnsubscription: Boolean = false,
    var isEncrypted: Boolean = false,
    var smartHeaderType: SmartHeaderType = SmartHeaderType.NONE
)
