/*
 * Queries each account in turn for a pending client confirmation prompt and reports the first one
 * found. checkForClientConfirmationPrompts runs on the injected dispatcher and stops at the first
 * account whose checkForPrompt gives a non-empty secret. checkForPrompt returns null when the
 * feature flag is off, when the response is unsuccessful or empty, or when any exception is
 * thrown.
 */
package com.meltarix.portal.android.securityverification.prompt

import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import timber.log.Timber

class ClientConfirmationPromptChecker(
    private val accountManager: AccountManager,
    private val moduleAdapter: SecurityVerificationModuleAdapter,
    private val backgroundDispatcher: CoroutineDispatcher,
) {
    /**
     * Example: accounts A and B, where A yields null and B yields "s". The result is
     * ConfirmationRequested(B, "s"), and no later accounts are queried. With no accounts, or none
     * yielding a secret, the result is None.
     */
    suspend fun checkForClientConfirmationPrompts(): ClientConfirmationPromptData {
        return withContext(backgroundDispatcher) {
            return@withContext accountManager.accounts
                .map { it.accountId }
                .firstNotNullOfOrNull { accountId ->
                    checkForPrompt(accountId)?.takeUnless { it.isNullOrEmpty() }?.let { clientConfirmationProcessSecret ->
                        ClientConfirmationPromptData.ConfirmationRequested(
                            accountId,
                            clientConfirmationProcessSecret
                        )
                    }
                } ?: ClientConfirmationPromptData.None
        }
    }

    /**
     * The secret is taken from the first element of the response list only. Any other elements are
     * ignored.
     */
    suspend fun checkForPrompt(accountId: AccountId): String? {
        if (!moduleAdapter.isConfirmLoginPromptEnabled()) {
            Timber.d("Client confirmation prompt is disabled, for the time being!")
            return null
        }

        return try {
            val securityVerificationNetworkCommunicator =
                moduleAdapter.getSecurityVerificationNetworkCommunicator(accountId)
            val response = securityVerificationNetworkCommunicator.requestClientConfirmationPrompt()
            response.body()
                ?.takeIf { response.isSuccessful }
                ?.takeUnless { it.isNullOrEmpty() }
                ?.first()?.confirmationProcessSecret

        } catch (e: Exception) {
            Timber.e(e, "Unable to query client confirmation processes")
            null
        }
    }
}
