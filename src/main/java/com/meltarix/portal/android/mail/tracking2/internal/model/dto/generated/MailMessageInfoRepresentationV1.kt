/*
 * Carries one mail message's tracking data as a JSON-mapped value, with each property's backing
 * field bound by Jackson's @field:JsonProperty to a key spelled exactly like the property, so
 * renaming a property leaves its JSON key unchanged.
 */
package com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every one of the fifteen properties is nullable and defaults to null, so callers can set only
 * some of them and Kotlin also generates a no-argument constructor; equals, hashCode and copy
 * compare or copy all fifteen, including both lists.
 */
data class MailMessageInfoRepresentationV1(
    @field:JsonProperty("mailId")
    val mailId: String? = null,
    @field:JsonProperty("isUnread")
    val isUnread: Boolean? = null,
    @field:JsonProperty("isFavorite")
    val isFavorite: Boolean? = null,
    @field:JsonProperty("hasAttachments")
    val hasAttachments: Boolean? = null,
    @field:JsonProperty("mailLogoType")
    val mailLogoType: String? = null,
    @field:JsonProperty("tdCheckerId")
    val tdCheckerId: String? = null,
    @field:JsonProperty("tdSenderId")
    val tdSenderId: String? = null,
    @field:JsonProperty("schemaOrgProperties")
    val schemaOrgProperties: List<String>? = null,
    @field:JsonProperty("schemaOrgPropertiesDisplayed")
    val schemaOrgPropertiesDisplayed: List<String>? = null,
    @field:JsonProperty("mailPosition")
    val mailPosition: Int? = null,
    @field:JsonProperty("imagesDisplayedCount")
    val imagesDisplayedCount: Int? = null,
    @field:JsonProperty("mailImportance")
    val mailImportance: String? = null,
    @field:JsonProperty("mailSensitivity")
    val mailSensitivity: String? = null,
    @field:JsonProperty("mailSize")
    val mailSize: Int? = null,
    @field:JsonProperty("attachmentsInfo")
    val attachmentsInfo: List<FileInfoRepresentationV1>? = null
)
