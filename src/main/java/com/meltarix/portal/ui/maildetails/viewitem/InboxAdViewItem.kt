package com.meltarix.portal.ui.maildetails.viewitem

/** An inbox ad opened in the mail view. */
data class InboxAdViewItem(val mailId: Long, val title: String, val text: String, val clickUrl: String)
