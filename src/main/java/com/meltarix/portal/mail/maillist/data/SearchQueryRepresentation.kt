package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.mail.types.FolderTypes

/**
 * Uses type SEARCH, like OrderRepresentation; use the class to distinguish them.
 */
data class SearchQueryRepresentation(val query: String) : MailListRepresentation(FolderTypes.SEARCH, 0)
