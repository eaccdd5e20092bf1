/*
 * Groups business event type, content, page and application area as tracking data.
 */
package com.meltarix.portal.android.mail.tracking2.model

data class EventData(
    val businessEventType: String,
    val contentName: String,
    val pageType: String,
    val applicationArea: String
) : TrackingDataSource
