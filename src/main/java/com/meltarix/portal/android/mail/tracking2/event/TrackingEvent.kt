package com.meltarix.portal.android.mail.tracking2.event

import com.meltarix.portal.android.mail.tracking2.model.EventData

/** An event the app hands to the Collector. */
sealed interface TrackingEvent {
    val eventData: EventData
}
