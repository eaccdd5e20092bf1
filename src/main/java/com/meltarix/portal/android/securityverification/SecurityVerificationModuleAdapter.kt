/*
 * Handed to SecurityVerificationInjectionModule, which binds it for the security verification
 * component.
 */
package com.meltarix.portal.android.securityverification

import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.securityverification.network.SecurityVerificationNetworkCommunicator

/** What the security verification module needs from the app. */
interface SecurityVerificationModuleAdapter {
    fun isConfirmLoginPromptEnabled(): Boolean

    /**
     * Returns the communicator bound to one account, for that account's confirmation calls.
     */
    fun getSecurityVerificationNetworkCommunicator(accountId: AccountId): SecurityVerificationNetworkCommunicator
}
