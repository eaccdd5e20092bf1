/*
 * Sealed base giving every mail list row a type and expiryDays.
 */
package com.meltarix.portal.mail.maillist.data

sealed class MailListRepresentation (
    open val type: Int,
    open val expiryDays: Int?
)
