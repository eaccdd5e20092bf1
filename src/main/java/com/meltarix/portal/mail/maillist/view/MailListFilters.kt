package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.model.MailList

/** Which mails of a list are shown. */
enum class MailListFilter(val matches: (Mail) -> Boolean) {
    ALL({ true })
}

/** The filter of each mail list: every list shows all its mails. */
class MailListFilters {
    fun getFor(mailList: MailList): MailListFilter = MailListFilter.ALL
}
