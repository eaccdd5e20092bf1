package com.meltarix.portal.android.mail.outboxsync

/**
 * Provided to the mail list; the list calls none of its members.
 */
class OutboxRepo
