/*
 * Builds a UserEventPayload whose header carries this builder's event id. It pairs the shared
 * event payload data for the given screen-view id with the user interaction info.
 */
package com.meltarix.portal.android.mail.tracking2.internal.builder

import com.meltarix.portal.android.mail.tracking2.internal.model.Payload
import com.meltarix.portal.android.mail.tracking2.internal.model.UserEventPayload
import com.meltarix.portal.android.mail.tracking2.model.EventHeader
import com.meltarix.portal.android.mail.tracking2.model.UserInteractionInfo

internal class UserEventPayloadBuilder(
    private val eventId: String,
    private val screenViewId: String,
    private val userInteractionInfo: UserInteractionInfo
) : DefaultPayloadBuilder() {

    override fun build(): Payload {
        // Throws IllegalStateException when any of the event data, client event data or device
        // info was never set.
        check(isValid()) { "EventPayload validation failed" }
        return UserEventPayload(
            header = EventHeader(eventId = eventId),
            eventPayloadData = buildEventPayloadData(screenViewId),
            userInteractionInfo = userInteractionInfo
        )
    }
}
