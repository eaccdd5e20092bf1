package com.meltarix.portal.android.mail.draftsync

/**
 * Provided to the mail list; the list calls none of its members.
 */
class DraftRepo
