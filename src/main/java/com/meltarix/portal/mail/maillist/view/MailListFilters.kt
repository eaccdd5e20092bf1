package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.model.MailList

/** Which mails of a list are shown. */
enum class MailListFilter(val matches: (Mail) -> Boolean) {
    ALL({ true }),
    UNREAD({ it.isUnread }),
    STARRED({ it.isStarred })
}

/** The filter chosen for each mail list; [MailListFilter.ALL] until one is chosen. */
class MailListFilters {
    private val filters = mutableMapOf<MailList, MailListFilter>()

    fun getFor(mailList: MailList): MailListFilter = filters[mailList] ?: MailListFilter.ALL

    fun setFor(mailList: MailList, filter: MailListFilter) {
        filters[mailList] = filter
    }
}
