package com.meltarix.portal.android.mail.outboxsync

/**
 * Provided to the mail list; no job calls a member of it.
 */
class OutboxRepo
