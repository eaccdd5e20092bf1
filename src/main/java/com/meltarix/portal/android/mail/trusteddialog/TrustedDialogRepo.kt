package com.meltarix.portal.android.mail.trusteddialog

/**
 * Provided to the mail list; the list calls none of its members.
 */
class TrustedDialogRepo
