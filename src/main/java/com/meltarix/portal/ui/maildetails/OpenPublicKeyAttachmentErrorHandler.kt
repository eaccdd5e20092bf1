/*
 * Writes a fixed debug message through Timber; the throwable is ignored, so neither its type nor
 * its stack trace is recorded.
 */
package com.meltarix.portal.ui.maildetails

import timber.log.Timber

internal object OpenPublicKeyAttachmentErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Timber.d("There was error downloading public key attachment file")
    }
}
