package com.meltarix.portal.mail.maillist.data

/**
 * Uses type 15, the same as SearchQueryRepresentation, so type alone cannot tell them apart.
 */
data class OrderRepresentation(val remoteMailUids: List<String>) : MailListRepresentation(type = 15, expiryDays = 0)
