package com.meltarix.portal.android.mail.tracking2

import com.meltarix.portal.android.mail.tracking2.event.TrackingEvent
import com.meltarix.portal.android.mail.tracking2.internal.storage.entity.TrackingEventEntity
import kotlinx.coroutines.flow.Flow

/**
 * Records tracking events per account uid and exposes the stored ones grouped by that uid.
 */
interface Collector {
    fun fork(): Collector

    /**
     * Saves the [TrackingEvent] in storage.
     * @param accountUid the accountId to which the event should be assigned
     * @param event the tracking event instance
     */
    fun track(accountUid: String, event: TrackingEvent)

    /**
     * A [Flow] containing the stored events assigned to each account.
     */
    val eventsPerAccount: Flow<Map<String, List<@JvmSuppressWildcards TrackingEventEntity>>>


    /**
     * Deletes all events in storage for the given [accountUid].
     */
    fun flush(accountUid: String)
}
