package com.meltarix.portal.android.mail.outboxsync

/** Named by the module adapter's signatures only; the app calls none of its members. */
class OutboxSyncException(message: String? = null) : Exception(message)
