package com.meltarix.portal.android.mail.tracking2.internal.sender

import com.meltarix.portal.android.mail.tracking2.internal.storage.entity.TrackingEventEntity

class BatchConverter {

    /** The stored payloads are JSON objects already: a batch is their JSON array. */
    fun toJson(batch: List<TrackingEventEntity>): String = batch.joinToString(",", "[", "]") { it.payload }
}
