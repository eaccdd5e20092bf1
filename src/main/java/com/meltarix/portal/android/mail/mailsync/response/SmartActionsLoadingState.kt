package com.meltarix.portal.android.mail.mailsync.response

/** Where a mail's smart actions are: being loaded, not loaded, or the mail service's answer. */
sealed interface SmartActionsLoadingState

object Loading : SmartActionsLoadingState

object NotLoaded : SmartActionsLoadingState

data class SmartActionsResponse(val smartActions: List<SmartAction>) : SmartActionsLoadingState

/** One action the mail service offers for a mail, e.g. tracking a parcel at [uri]. */
data class SmartAction(val type: String, val title: String, val uri: String)
