/*
 * Drains stored events: for each account it sends fixed-size batches through Network as JSON
 * arrays. A batch is removed from storage after its send succeeds.
 */
package com.meltarix.portal.android.mail.tracking2.internal.sender

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.internal.network.Network
import com.meltarix.portal.android.mail.tracking2.internal.storage.EventStorage
import com.meltarix.portal.android.mail.tracking2.internal.storage.entity.TrackingEventEntity

class Sender(
    private val eventStorage: EventStorage,
    private val network: Network,
    private val moduleAdapter: Tracking2ModuleAdapter,
    private val batchConverter: BatchConverter
) {

    /** Each account's events go out in batches; a sent batch is deleted, a failed one ends that account's turn. */
    suspend fun send(eventsPerAccount: Map<String, List<TrackingEventEntity>>) {
        val batchSize = moduleAdapter.getBatchSize()
        for ((accountUid, events) in eventsPerAccount) {
            // With batch size 50 and 120 events the batches hold 50, 50 and 20; chunked throws
            // unless the size is positive.
            for (batch in events.chunked(batchSize)) {
                // The unsent batches stay stored.
                if (!network.send(accountUid, batchConverter.toJson(batch))) break
                eventStorage.delete(batch)
            }
        }
    }
}
