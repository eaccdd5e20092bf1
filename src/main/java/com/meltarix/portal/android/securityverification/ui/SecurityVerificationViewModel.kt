package com.meltarix.portal.android.securityverification.ui

import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.securityverification.notification.SecurityNotificationManager
import com.meltarix.portal.android.securityverification.type.SecuritySubtype

/** The confirmation screen's state. */
class SecurityVerificationViewModel(
    private val accountManager: AccountManager,
    private val securityNotificationManager: SecurityNotificationManager,
) : ViewModel() {

    /**
     * Opening the screen clears the account's notifications of this subtype. Answers the account's
     * address, which the screen shows.
     */
    fun open(accountId: AccountId, securitySubtype: SecuritySubtype): String {
        securityNotificationManager.cancelNotificationsForAccount(accountId, securitySubtype)
        return accountManager.getAccount(accountId.uuid).email
    }
}
