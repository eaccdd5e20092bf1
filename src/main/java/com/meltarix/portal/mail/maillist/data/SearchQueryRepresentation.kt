package com.meltarix.portal.mail.maillist.data

/**
 * Uses type 15, like OrderRepresentation; use the class to distinguish them.
 */
data class SearchQueryRepresentation(val query: String) : MailListRepresentation(15, 0)
