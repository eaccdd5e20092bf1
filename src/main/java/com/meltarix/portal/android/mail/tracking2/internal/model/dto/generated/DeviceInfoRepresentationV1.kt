package com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IMPORTANT! This class is generated. Do not change it manually!
 */
data class DeviceInfoRepresentationV1(

    @JsonProperty("deviceCode")
    val deviceCode: kotlin.String? = null,
    @JsonProperty("deviceModel")
    val deviceModel: kotlin.String? = null
)
