/*
 * Chooses a payload builder by the event's runtime type and gives each new builder a fresh random
 * event id plus the screen view id the caller passes in. Screen views keep their screen name and
 * user events keep their interaction info.
 */
package com.meltarix.portal.android.mail.tracking2.internal.builder

import com.meltarix.portal.android.mail.tracking2.PayloadBuilder
import com.meltarix.portal.android.mail.tracking2.PayloadBuilderProvider
import com.meltarix.portal.android.mail.tracking2.event.ScreenViewEvent
import com.meltarix.portal.android.mail.tracking2.event.TrackingEvent
import com.meltarix.portal.android.mail.tracking2.event.UserEvent
import java.util.UUID

internal class DefaultPayloadBuilderProvider : PayloadBuilderProvider {

    override fun getBuilder(event: TrackingEvent, screenViewId: String): PayloadBuilder {
        return when (event) {
            is ScreenViewEvent -> ScreenEventPayloadBuilder(
                eventId = generateEventId(),
                screenViewId = screenViewId,
                screenName = event.screenName
            )
            is UserEvent -> UserEventPayloadBuilder(
                generateEventId(), screenViewId, event.userInteractionInfo
            )
        }
    }

    /**
     * Each call returns a new random UUID string, so every builder gets its own id.
     */
    internal fun generateEventId(): String {
        return UUID.randomUUID().toString()
    }
}
