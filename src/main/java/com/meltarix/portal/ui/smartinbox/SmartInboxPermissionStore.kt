package com.meltarix.portal.ui.smartinbox

import com.meltarix.portal.account.Preferences

/** The smart inbox choices of each account, kept in the account store. */
class SmartInboxPermissionStore(private val preferences: Preferences) {

    /** The teaser advertises the smart inbox on newsletter mails while the account has not turned it on. */
    fun shouldShowSmartInboxTeaserForNewsletterMail(accountUid: String): Boolean =
        !preferences.preferences.getBoolean("$accountUid.smartInboxEnabled", false)
}
