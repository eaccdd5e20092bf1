package com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IMPORTANT! This class is generated. Do not change it manually!
 */
data class MobileDeviceInfoRepresentationV1(

    @JsonProperty("deviceCode")
    val deviceCode: kotlin.String? = null,
    @JsonProperty("deviceModel")
    val deviceModel: kotlin.String? = null,
    @JsonProperty("osApiLevel")
    val osApiLevel: kotlin.String? = null,
    @JsonProperty("clientOSVersion")
    val clientOSVersion: kotlin.String? = null
)
