package com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IMPORTANT! This class is generated. Do not change it manually!
 */
data class AppEventDataRepresentationV1(

    @JsonProperty("clientEventData")
    val clientEventData: ClientEventDataRepresentationV3? = null,
    @JsonProperty("screenViewId")
    val screenViewId: kotlin.String? = null,
    @JsonProperty("deviceInfo")
    val deviceInfo: MobileDeviceInfoRepresentationV1? = null
)
