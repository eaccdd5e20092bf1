/*
 * Builds a screen view payload from the ids and screen name fixed at construction, with the event
 * data section produced by the base builder for the given screen view id.
 */
package com.meltarix.portal.android.mail.tracking2.internal.builder

import com.meltarix.portal.android.mail.tracking2.internal.model.Payload
import com.meltarix.portal.android.mail.tracking2.internal.model.ScreenViewEventPayload
import com.meltarix.portal.android.mail.tracking2.model.DebugInfo
import com.meltarix.portal.android.mail.tracking2.model.EventHeader

internal class ScreenEventPayloadBuilder(
    private val eventId: String,
    private val screenViewId: String,
    private val screenName: String,
    private val debugInfo: DebugInfo? = null
) : DefaultPayloadBuilder() {

    override fun build(): Payload {
        // Throws IllegalStateException with this message when validation fails, so an invalid
        // payload is never returned.
        check(isValid()) { "EventPayload validation failed" }
        return ScreenViewEventPayload(
            header = EventHeader(eventId = eventId),
            eventPayloadData = buildEventPayloadData(screenViewId),
            debugInfo = debugInfo,
            screenName = screenName
        )
    }
}
