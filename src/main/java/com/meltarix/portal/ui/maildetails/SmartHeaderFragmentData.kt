package com.meltarix.portal.ui.maildetails

import com.meltarix.portal.android.mail.mailsync.response.SmartActionsLoadingState
import com.meltarix.portal.ui.maildetails.viewitem.MailViewItem

/** What the smart header above a mail shows: the mail, the smart inbox teaser and the smart actions. */
data class SmartHeaderFragmentData(
    val mailViewItem: MailViewItem,
    val showSmartInboxTeaser: Boolean,
    val isFragmentVisible: Boolean,
    val smartActionsLoadingState: SmartActionsLoadingState
)
