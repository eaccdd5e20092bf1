package com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IMPORTANT! This class is generated. Do not change it manually!
 */
data class EventHeaderRepresentationV2(

    @JsonProperty("eventId")
    val eventId: kotlin.String? = null
)
