package com.meltarix.portal.android.mail.tracking2.event

import com.meltarix.portal.android.mail.tracking2.model.EventData
import com.meltarix.portal.android.mail.tracking2.model.UserInteractionInfo

/** A user's action on the current screen view. */
data class UserEvent(
    override val eventData: EventData,
    val userInteractionInfo: UserInteractionInfo
) : TrackingEvent
