package com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IMPORTANT! This class is generated. Do not change it manually!
 */
data class AppUserInteractionInfoRepresentationV1(

    @JsonProperty("componentPath")
    val componentPath: kotlin.String? = null,
    @JsonProperty("componentLabel")
    val componentLabel: kotlin.String? = null,
    @JsonProperty("targetUrl")
    val targetUrl: kotlin.String? = null,
    @JsonProperty("componentResultState")
    val componentResultState: kotlin.String? = null,
    @JsonProperty("actionType")
    val actionType: kotlin.String? = null,
    @JsonProperty("objectType")
    val objectType: kotlin.String? = null
)
