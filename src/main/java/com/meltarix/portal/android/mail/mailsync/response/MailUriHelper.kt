package com.meltarix.portal.android.mail.mailsync.response

object MailUriHelper {
    /** The mail service's id of a mail from its URI: "../../Mail/123" gives "123". */
    @JvmStatic
    fun parseMailId(mailUri: String): String = mailUri.substringAfterLast('/')
}
