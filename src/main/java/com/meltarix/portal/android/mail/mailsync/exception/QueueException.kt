package com.meltarix.portal.android.mail.mailsync.exception

/** Named by the module adapter's signatures only; the app calls none of its members. */
class QueueException(message: String? = null) : Exception(message)
