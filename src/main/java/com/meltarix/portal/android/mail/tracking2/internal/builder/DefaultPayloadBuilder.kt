/*
 * Stores the three data sources the set overloads receive, each call replacing the value from any
 * earlier one of its kind. Subclasses check isValid in build, then call buildEventPayloadData. It
 * combines event data and client event data into AppEventData alongside the screen-view id and
 * device info.
 */
package com.meltarix.portal.android.mail.tracking2.internal.builder

import com.meltarix.portal.android.mail.tracking2.PayloadBuilder
import com.meltarix.portal.android.mail.tracking2.model.AppEventData
import com.meltarix.portal.android.mail.tracking2.model.ClientEventData
import com.meltarix.portal.android.mail.tracking2.model.EventData
import com.meltarix.portal.android.mail.tracking2.model.EventPayloadData
import com.meltarix.portal.android.mail.tracking2.model.MobileDeviceInfo

/** Holds the data sources every payload needs; a payload is valid once all are set. */
internal abstract class DefaultPayloadBuilder : PayloadBuilder {

    private var eventData: EventData? = null
    private var clientEventData: ClientEventData? = null
    private var mobileDeviceInfo: MobileDeviceInfo? = null

    override fun set(eventData: EventData) {
        this.eventData = eventData
    }

    override fun set(clientEventData: ClientEventData) {
        this.clientEventData = clientEventData
    }

    override fun set(mobileDeviceInfo: MobileDeviceInfo) {
        this.mobileDeviceInfo = mobileDeviceInfo
    }

    /**
     * True only after each of the three set overloads has been called at least once.
     * buildEventPayloadData must follow a true result only, since it force-unwraps all three
     * values and throws NullPointerException for any still null.
     */
    protected fun isValid(): Boolean = eventData != null && clientEventData != null && mobileDeviceInfo != null

    protected fun buildEventPayloadData(screenViewId: String) = EventPayloadData(
        appEventData = AppEventData(eventData = eventData!!, clientEventData = clientEventData!!),
        screenViewId = screenViewId,
        mobileDeviceInfo = mobileDeviceInfo!!
    )
}
