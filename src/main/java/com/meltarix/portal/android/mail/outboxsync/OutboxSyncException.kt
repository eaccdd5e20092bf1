package com.meltarix.portal.android.mail.outboxsync

/** Named by the module adapter's signatures only; no job of this app calls it. */
class OutboxSyncException(message: String? = null) : Exception(message)
