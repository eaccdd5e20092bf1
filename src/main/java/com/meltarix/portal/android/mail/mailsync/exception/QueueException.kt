package com.meltarix.portal.android.mail.mailsync.exception

/** Named by the module adapter's signatures only; no job of this app calls it. */
class QueueException(message: String? = null) : Exception(message)
