/*
 * Unchecked exception for a uuid that names no stored account; the message carries that uuid.
 */
package com.meltarix.portal.android.mail.account.data

class AccountUnavailableException(accountUuid: String) : RuntimeException("No account $accountUuid")
