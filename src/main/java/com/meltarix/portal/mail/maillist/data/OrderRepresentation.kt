package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.mail.types.FolderTypes

/**
 * Uses type SEARCH, the same as SearchQueryRepresentation, so type alone cannot tell them apart.
 */
data class OrderRepresentation(val remoteMailUids: List<String>) : MailListRepresentation(type = FolderTypes.SEARCH, expiryDays = 0)
