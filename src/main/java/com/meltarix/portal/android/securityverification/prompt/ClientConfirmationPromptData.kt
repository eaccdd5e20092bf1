/*
 * Represents the prompt check's result, either no prompt or the account plus its process secret,
 * which is stored as confirmationId.
 */
package com.meltarix.portal.android.securityverification.prompt

import com.meltarix.portal.android.mail.account.data.AccountId

sealed interface ClientConfirmationPromptData {
    object None : ClientConfirmationPromptData
    data class ConfirmationRequested(
        val accountId: AccountId,
        val confirmationId: String,
    ) : ClientConfirmationPromptData
}
