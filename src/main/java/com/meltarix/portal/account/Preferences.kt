package com.meltarix.portal.account

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/**
 * The app's one account store (a SharedPreferences file), and the older view of its accounts.
 * [com.meltarix.portal.android.mail.account.manager.AccountManager] reads the same store.
 */
class Preferences(context: Context) {

    val preferences: SharedPreferences = context.getSharedPreferences("mail_preferences", Context.MODE_PRIVATE)

    fun getAccounts(): List<Account> =
        preferences.getString(KEY_ACCOUNT_UUIDS, "")!!.split(',').filter { it.isNotEmpty() }.map { Account(this, it) }

    fun getAccount(id: Long): Account? = getAccounts().firstOrNull { it.id == id }

    fun getAccount(uuid: String): Account? = getAccounts().firstOrNull { it.uuid == uuid }

    /** Stores a new account; the database id counts up from 1 in the order accounts are added. */
    fun newAccount(email: String, brand: Int): Account {
        val uuid = UUID.randomUUID().toString()
        val id = preferences.getLong(KEY_LAST_ACCOUNT_ID, 0) + 1
        val uuids = getAccounts().map { it.uuid } + uuid
        preferences.edit()
            .putLong(KEY_LAST_ACCOUNT_ID, id)
            .putString(KEY_ACCOUNT_UUIDS, uuids.joinToString(","))
            .putLong("$uuid.id", id)
            .putString("$uuid.email", email)
            .putInt("$uuid.brand", brand)
            .commit()
        return Account(this, uuid)
    }

    companion object {
        /** The key under which the store lists its accounts; it changes whenever an account is added. */
        const val KEY_ACCOUNT_UUIDS = "accountUuids"
        private const val KEY_LAST_ACCOUNT_ID = "lastAccountId"
    }
}
