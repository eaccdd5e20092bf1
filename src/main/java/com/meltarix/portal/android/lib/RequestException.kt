package com.meltarix.portal.android.lib

/** A request to one of the app's services failed. */
open class RequestException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
