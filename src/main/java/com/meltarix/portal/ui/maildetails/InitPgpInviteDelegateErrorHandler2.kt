/*
 * Sends the throwable to Timber at error level and swallows it.
 */
package com.meltarix.portal.ui.maildetails

import timber.log.Timber

internal object InitPgpInviteDelegateErrorHandler2 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Timber.e(throwable)
    }
}
