package com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IMPORTANT! This class is generated. Do not change it manually!
 */
data class AppScreenViewEventRepresentationV1(

    @JsonProperty("type")
    val type: kotlin.String? = null,
    @JsonProperty("eventPayloadData")
    val eventPayloadData: AppEventDataRepresentationV1? = null,
    @JsonProperty("screenName")
    val screenName: kotlin.String? = null,
    @JsonProperty("header")
    val header: EventHeaderRepresentationV2? = null,
    @JsonProperty("debugInfo")
    val debugInfo: DebugInfoRepresentationV1? = null
)
