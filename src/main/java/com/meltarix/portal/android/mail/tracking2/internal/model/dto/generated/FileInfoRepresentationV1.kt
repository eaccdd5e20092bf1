package com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IMPORTANT! This class is generated. Do not change it manually!
 */
data class FileInfoRepresentationV1(

    @JsonProperty("fileType")
    val fileType: kotlin.String? = null,
    @JsonProperty("fileNameSuffix")
    val fileNameSuffix: kotlin.String? = null,
    @JsonProperty("fileSize")
    val fileSize: kotlin.Int? = null,
    @JsonProperty("attachmentType")
    val attachmentType: kotlin.String? = null
)
