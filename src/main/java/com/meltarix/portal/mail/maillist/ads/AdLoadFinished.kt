package com.meltarix.portal.mail.maillist.ads

/**
 * Sent when an ad of the mail list has finished loading.
 */
object AdLoadFinished
