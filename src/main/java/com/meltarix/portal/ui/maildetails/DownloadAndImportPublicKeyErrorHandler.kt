/*
 * Logs any throwable at error level through Timber, with no message and no rethrow.
 */
package com.meltarix.portal.ui.maildetails

import timber.log.Timber

internal object DownloadAndImportPublicKeyErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Timber.e(throwable)
    }
}
