/*
 * Logs the throwable at error level through Timber with a fixed message, and does not rethrow it.
 */
package com.meltarix.portal.ui.maildetails

import timber.log.Timber

internal object InitProcessorErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Timber.e(throwable, "Could not load mail")
    }
}
