/*
 * Contract that EventStorage implements: store and flush take an account uid, and reading returns
 * a Flow of events grouped by that uid.
 */
package com.meltarix.portal.android.mail.tracking2.internal.storage

import com.meltarix.portal.android.mail.tracking2.internal.model.Payload
import com.meltarix.portal.android.mail.tracking2.internal.storage.entity.TrackingEventEntity
import kotlinx.coroutines.flow.Flow

/** Stored events per account uid. */
interface Storage {
    fun store(accountUid: String, payload: Payload)

    fun flush(accountUid: String)

    fun getEventsPerAccount(): Flow<Map<String, List<TrackingEventEntity>>>
}
