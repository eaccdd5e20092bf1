package com.meltarix.portal.ui.maildetails

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.database.orm.Mail

/** Whether external content (remote images) of mails may load without asking. */
class ExternalContentManager(private val preferences: Preferences) {

    /** The account's setting "<uuid>.loadExternalContent", off unless set. */
    fun isAllowedToLoadContentAutomatically(mail: Mail, accountId: Long): Boolean {
        val account = preferences.getAccount(accountId) ?: return false
        return preferences.preferences.getBoolean("${account.uuid}.loadExternalContent", false)
    }
}
