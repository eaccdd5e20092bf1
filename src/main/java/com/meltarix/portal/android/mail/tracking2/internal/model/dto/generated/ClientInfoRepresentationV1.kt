/*
 * Describes the client's device and network connection for Jackson serialization. Both fields
 * default to null, so either may be absent, and the nested enum gives each connection kind its
 * JSON name.
 */
package com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * IMPORTANT! This class is generated. Do not change it manually!
 */
data class ClientInfoRepresentationV1(

    @JsonProperty("deviceInfo")
    val deviceInfo: DeviceInfoRepresentationV1? = null,
    @JsonProperty("connectionType")
    val connectionType: ClientInfoRepresentationV1.ConnectionType? = null
) {
    /**
     * Values: UNKNOWN,OFFLINE,WIFI,CELL,ETHER
     */
    enum class ConnectionType(val value: kotlin.String) {
        /**
         * Each constant's JSON name comes from its annotation and matches its value string, so
         * renaming a constant alone does not change its serialized form.
         */
        @JsonProperty("UNKNOWN") UNKNOWN("UNKNOWN"),
        @JsonProperty("OFFLINE") OFFLINE("OFFLINE"),
        @JsonProperty("WIFI") WIFI("WIFI"),
        @JsonProperty("CELL") CELL("CELL"),
        @JsonProperty("ETHER") ETHER("ETHER");
    }
}
