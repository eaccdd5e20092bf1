/*
 * Callers pass the event data, client event data and device info through the three set overloads.
 * They then call build to get the Payload for that event.
 */
package com.meltarix.portal.android.mail.tracking2

import com.meltarix.portal.android.mail.tracking2.internal.model.Payload
import com.meltarix.portal.android.mail.tracking2.model.ClientEventData
import com.meltarix.portal.android.mail.tracking2.model.EventData
import com.meltarix.portal.android.mail.tracking2.model.MobileDeviceInfo

/** Collects one event's data sources, then builds its payload. */
interface PayloadBuilder {
    fun set(eventData: EventData)

    fun set(clientEventData: ClientEventData)

    fun set(mobileDeviceInfo: MobileDeviceInfo)

    fun build(): Payload
}
