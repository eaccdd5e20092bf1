/*
 * Builds a new SecurityVerificationViewModel on every create call from the account manager,
 * notification manager, module adapter and tracker it holds. The remaining constructor arguments
 * are accepted but not stored.
 */
package com.meltarix.portal.android.securityverification.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import com.meltarix.portal.android.securityverification.notification.SecurityNotificationManager
import com.meltarix.portal.android.securityverification.prompt.ClientConfirmationPromptChecker

/** Makes the confirmation screen's view model; the component hands it these six. */
class SecurityVerificationViewModelFactory(
    private val moduleAdapter: SecurityVerificationModuleAdapter,
    private val accountManager: AccountManager,
    private val tracker: Tracker,
    private val securityNotificationManager: SecurityNotificationManager,
    confirmationProcessMetadataResponseProcessor: ConfirmationProcessMetadataResponseProcessor,
    clientConfirmationPromptChecker: ClientConfirmationPromptChecker,
) : ViewModelProvider.Factory {

    /**
     * modelClass is not consulted. Because the cast to T is unchecked under erasure, a mismatch
     * only shows where the caller uses the result as its requested type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SecurityVerificationViewModel(accountManager, securityNotificationManager, moduleAdapter, tracker) as T
}
