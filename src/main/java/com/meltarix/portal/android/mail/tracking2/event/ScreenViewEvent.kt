package com.meltarix.portal.android.mail.tracking2.event

import com.meltarix.portal.android.mail.tracking2.model.EventData

/**
 * A tracking event for a screen view.
 *
 * @param screenName the name of the screen to be tracked
 * @param isDummyScreen whether the screen is a dummy screen
 */
data class ScreenViewEvent(
    override val eventData: EventData,
    val screenName: String,
    val isDummyScreen: Boolean = false
) : TrackingEvent
