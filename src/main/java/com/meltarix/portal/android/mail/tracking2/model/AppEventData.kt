/*
 * Pairs an event's data with its client-side event data.
 */
package com.meltarix.portal.android.mail.tracking2.model

data class AppEventData(
    val eventData: EventData,
    val clientEventData: ClientEventData
)
