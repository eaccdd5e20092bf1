/*
 * Identifies an event by its id, which here cannot be null.
 */
package com.meltarix.portal.android.mail.tracking2.model

data class EventHeader(val eventId: String)
