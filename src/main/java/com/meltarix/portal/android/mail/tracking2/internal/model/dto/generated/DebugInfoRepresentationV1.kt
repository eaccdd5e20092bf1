package com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IMPORTANT! This class is generated. Do not change it manually!
 */
data class DebugInfoRepresentationV1(

    @JsonProperty("debugData")
    val debugData: kotlin.String? = null
)
