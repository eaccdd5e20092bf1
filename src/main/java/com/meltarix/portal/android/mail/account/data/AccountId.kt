/*
 * Names an account both by its uuid in the account store and by its database id; it is
 * Serializable, so it can travel in Intents and Bundles.
 */
package com.meltarix.portal.android.mail.account.data

import java.io.Serializable

data class AccountId(val uuid: String, val databaseId: Long) : Serializable
