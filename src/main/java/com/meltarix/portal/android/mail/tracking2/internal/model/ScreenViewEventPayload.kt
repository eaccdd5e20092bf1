/*
 * Models one screen-view tracking event: the shared header and payload data, the viewed screen's
 * name and optional debug info, tagged with a fixed media type.
 */
package com.meltarix.portal.android.mail.tracking2.internal.model

import com.meltarix.portal.android.mail.tracking2.model.DebugInfo
import com.meltarix.portal.android.mail.tracking2.model.EventHeader
import com.meltarix.portal.android.mail.tracking2.model.EventPayloadData

internal data class ScreenViewEventPayload(
    override val header: EventHeader,
    override val eventPayloadData: EventPayloadData,
    val debugInfo: DebugInfo? = null,
    val screenName: String
) : Payload {

    /**
     * Declared in the body, so it is the same for every instance and left out of equals, hashCode
     * and copy.
     */
    override val type = "application/vnd.AppScreenViewEvent-v1+json"
}
