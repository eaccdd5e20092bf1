package com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IMPORTANT! This class is generated. Do not change it manually!
 */
data class ClientEventDataRepresentationV3(

    @JsonProperty("userHttpRequest")
    val userHttpRequest: UserHttpRequestRepresentationV1? = null,
    @JsonProperty("clientTimestamp")
    val clientTimestamp: java.math.BigDecimal? = null,
    @JsonProperty("eventType")
    val eventType: kotlin.String? = null,
    @JsonProperty("softwareName")
    val softwareName: kotlin.String? = null,
    @JsonProperty("softwareVersion")
    val softwareVersion: kotlin.String? = null,
    @JsonProperty("appArea")
    val appArea: kotlin.String? = null,
    @JsonProperty("contextCluster")
    val contextCluster: kotlin.String? = null,
    @JsonProperty("pageType")
    val pageType: kotlin.String? = null
)
