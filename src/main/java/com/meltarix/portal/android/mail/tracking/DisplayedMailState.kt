package com.meltarix.portal.android.mail.tracking

/** The mail on screen and whether it was still unread when it was displayed. */
data class DisplayedMailState(val mailId: Long, val isUnread: Boolean)
