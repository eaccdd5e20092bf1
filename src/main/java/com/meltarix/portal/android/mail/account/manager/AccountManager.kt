/*
 * Turns the older account records from Preferences into the newer Account data class. Each
 * record's uuid and database id become an AccountId, and its brand number becomes an AccountBrand.
 */
package com.meltarix.portal.android.mail.account.manager

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.data.Account
import com.meltarix.portal.android.mail.account.data.AccountBrand
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.data.AccountUnavailableException

/** The newer view of the app's accounts, read from the same store as [Preferences]. */
class AccountManager(private val preferences: Preferences) {

    /**
     * Rebuilt from the store on every read, so it includes accounts added since the last read. A
     * brand number outside 0 to 3 maps to UNKNOWN.
     */
    val accounts: List<Account>
        get() = preferences.getAccounts().map {
            Account(AccountId(it.uuid, it.id), AccountBrand.fromNumber(it.brand), it.email)
        }

    /**
     * Throws AccountUnavailableException rather than returning null when no account has this uuid.
     */
    fun getAccount(uuid: String): Account =
        accounts.firstOrNull { it.accountId.uuid == uuid } ?: throw AccountUnavailableException(uuid)
}
