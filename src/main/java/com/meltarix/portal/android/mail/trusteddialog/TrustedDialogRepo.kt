package com.meltarix.portal.android.mail.trusteddialog

/**
 * Provided to the mail list; no job calls a member of it.
 */
class TrustedDialogRepo
