package com.meltarix.portal.android.mail.tracking2.internal.model

import com.meltarix.portal.android.mail.tracking2.model.EventHeader
import com.meltarix.portal.android.mail.tracking2.model.EventPayloadData

/** A built event, ready to be stored and sent; [type] is its media type. */
sealed interface Payload {
    val header: EventHeader
    val eventPayloadData: EventPayloadData
    val type: String
}
