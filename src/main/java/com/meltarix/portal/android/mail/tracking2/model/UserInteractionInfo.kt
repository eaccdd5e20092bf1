package com.meltarix.portal.android.mail.tracking2.model

/** What the user did in a user event. */
data class UserInteractionInfo(
    val componentPath: String? = null,
    val componentLabel: String? = null,
    val targetUrl: String? = null,
    val componentResultState: String? = null,
    val userAction: String? = null,
    val userActionObject: String? = null
)
