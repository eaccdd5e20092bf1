/*
 * A user event as stored and sent: the shared header and event data plus interaction details, with
 * debug info null unless given.
 */
package com.meltarix.portal.android.mail.tracking2.internal.model

import com.meltarix.portal.android.mail.tracking2.model.DebugInfo
import com.meltarix.portal.android.mail.tracking2.model.EventHeader
import com.meltarix.portal.android.mail.tracking2.model.EventPayloadData
import com.meltarix.portal.android.mail.tracking2.model.UserInteractionInfo

internal data class UserEventPayload(
    override val header: EventHeader,
    override val eventPayloadData: EventPayloadData,
    val debugInfo: DebugInfo? = null,
    val userInteractionInfo: UserInteractionInfo
) : Payload {

    /**
     * Declared in the class body, so it stays out of equals, hashCode, toString and copy, and
     * every instance carries this same value.
     */
    override val type = "application/vnd.AppUserEvent-v1+json"
}
