package com.meltarix.portal.trackingcrashes

import timber.log.Timber

/** Reports errors the app handled; crash reporting has no service here, so they go to the log. */
class CrashManager {
    fun submitHandledCrash(throwable: Throwable, message: String) {
        Timber.w(throwable, message)
    }
}
