package com.meltarix.portal.android.mail.account.data

/** One account as the newer modules see it. */
data class Account(
    val accountId: AccountId,
    val brand: AccountBrand,
    val email: String
)
