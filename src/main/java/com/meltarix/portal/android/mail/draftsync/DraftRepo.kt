package com.meltarix.portal.android.mail.draftsync

/**
 * Provided to the mail list; no job calls a member of it.
 */
class DraftRepo
