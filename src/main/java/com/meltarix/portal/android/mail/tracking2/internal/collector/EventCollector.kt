/*
 * Turns a tracking event into a stored payload. It takes a screen view id from its own tracker,
 * gets a builder, sets the event's data, lets each enricher add its data, builds the payload and
 * stores it under the account. A fork shares the enrichers and storage but starts with a new
 * tracker, while flushing and the per-account event flow go straight to storage.
 */
package com.meltarix.portal.android.mail.tracking2.internal.collector

import com.meltarix.portal.android.mail.tracking2.Collector
import com.meltarix.portal.android.mail.tracking2.PayloadBuilderProvider
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher
import com.meltarix.portal.android.mail.tracking2.event.ScreenViewEvent
import com.meltarix.portal.android.mail.tracking2.event.TrackingEvent
import com.meltarix.portal.android.mail.tracking2.internal.ScreenViewTracker
import com.meltarix.portal.android.mail.tracking2.internal.builder.DefaultPayloadBuilderProvider
import com.meltarix.portal.android.mail.tracking2.internal.storage.Storage
import com.meltarix.portal.android.mail.tracking2.internal.storage.entity.TrackingEventEntity
import kotlinx.coroutines.flow.Flow
import timber.log.Timber

class EventCollector(
    private val screenViewTracker: ScreenViewTracker,
    private val enricherSet: Set<PayloadEnricher>,
    private val storage: Storage,
    private val payloadBuilderProvider: PayloadBuilderProvider = DefaultPayloadBuilderProvider()
) : Collector {

    override fun track(accountUid: String, event: TrackingEvent) {
        val screenViewId = try {
            getScreenViewId(event)
        } catch (e: IllegalStateException) {
            Timber.e(e)
            return
        }

        val payloadBuilder = payloadBuilderProvider.getBuilder(event, screenViewId)
        payloadBuilder.set(event.eventData)
        // Enrichers run after the event's own data is set and before build, in the set's iteration
        // order.
        enricherSet.forEach { enricher ->
            enricher.enrich(payloadBuilder)
        }
        val payload = payloadBuilder.build()
        storage.store(accountUid, payload)
    }

    /**
     * The fork gets the default builder provider rather than this instance's provider.
     */
    override fun fork(): EventCollector {
        return EventCollector(
            screenViewTracker = ScreenViewTracker(),
            enricherSet = enricherSet,
            storage = storage
        )
    }

    override fun flush(accountUid: String) {
        storage.flush(accountUid)
    }

    override val eventsPerAccount: Flow<Map<String, List<TrackingEventEntity>>> get() {
        return storage.getEventsPerAccount()
    }

    private fun getScreenViewId(event: TrackingEvent): String {
        return if (event is ScreenViewEvent) {
            // Only a non-dummy screen view passes clearTrackerState = true. Dummy screens take a
            // separate id, and all other events leave the tracker state in place.
            if (event.isDummyScreen) {
                screenViewTracker.getDummyScreenViewId()
            } else {
                screenViewTracker.getScreenViewId(clearTrackerState = true)
            }
        } else {
            screenViewTracker.getScreenViewId(clearTrackerState = false)
        }
    }
}
