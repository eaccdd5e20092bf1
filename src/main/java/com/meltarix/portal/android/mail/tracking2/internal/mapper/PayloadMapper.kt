/*
 * Serializes a built payload to a JSON string. It first maps the payload onto the generated
 * representation classes and then writes them with Jackson. Each payload type has its own
 * top-level mapping, and both types share the private mappers for event data, client data and
 * device info. Only user events carry interaction info. The millisecond client timestamp is sent
 * as fractional seconds.
 */
package com.meltarix.portal.android.mail.tracking2.internal.mapper

import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.mail.tracking2.internal.model.Payload
import com.meltarix.portal.android.mail.tracking2.internal.model.ScreenViewEventPayload
import com.meltarix.portal.android.mail.tracking2.internal.model.UserEventPayload
import com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated.AppEventDataRepresentationV1
import com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated.AppScreenViewEventRepresentationV1
import com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated.AppUserEventRepresentationV1
import com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated.AppUserInteractionInfoRepresentationV1
import com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated.ClientEventDataRepresentationV3
import com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated.DebugInfoRepresentationV1
import com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated.EventHeaderRepresentationV2
import com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated.MobileDeviceInfoRepresentationV1
import com.meltarix.portal.android.mail.tracking2.internal.model.dto.generated.UserHttpRequestRepresentationV1
import com.meltarix.portal.android.mail.tracking2.model.AppEventData
import com.meltarix.portal.android.mail.tracking2.model.EventPayloadData
import com.meltarix.portal.android.mail.tracking2.model.MobileDeviceInfo
import com.meltarix.portal.android.mail.tracking2.model.UserInteractionInfo
import java.math.BigDecimal

internal fun Payload.toDto(): String {
    // A new ObjectMapper is made on each call, and writeValueAsString can throw Jackson's
    // JsonProcessingException.
    val objectMapper = ObjectMapper()
    // This when has no else branch, so a new Payload subtype will not compile here until it gets a
    // mapping.
    val payload = when (this) {
        is ScreenViewEventPayload -> this.toAppScreenViewEventRepresentation()
        is UserEventPayload -> this.toAppUserEventRepresentation()
    }
    return objectMapper.writeValueAsString(payload)
}

internal fun ScreenViewEventPayload.toAppScreenViewEventRepresentation(): AppScreenViewEventRepresentationV1 {
    return AppScreenViewEventRepresentationV1(
        type = type,
        eventPayloadData = eventPayloadData.toAppEventDataRepresentation(),
        screenName = screenName,
        header = EventHeaderRepresentationV2(
            eventId = header.eventId
        ),
        debugInfo = debugInfo?.debugData?.let {
            // The debug section is left null when either debugInfo or its debugData is null.
            DebugInfoRepresentationV1(
                debugData = it
            )
        }
    )
}

internal fun UserEventPayload.toAppUserEventRepresentation(): AppUserEventRepresentationV1 {
    // Unlike screen views, user events carry interaction info and have no screen name.
    return AppUserEventRepresentationV1(
        type = type,
        eventPayloadData = eventPayloadData.toAppEventDataRepresentation(),
        interactionInfo = userInteractionInfo.toRepresentation(),
        header = EventHeaderRepresentationV2(
            eventId = header.eventId
        ),
        debugInfo = debugInfo?.debugData?.let {
            DebugInfoRepresentationV1(
                debugData = it
            )
        }
    )
}

/**
 * Nests the client data and device info beside the screen view id in a single event data
 * representation.
 */
private fun EventPayloadData.toAppEventDataRepresentation(): AppEventDataRepresentationV1 {
    return AppEventDataRepresentationV1(
        clientEventData = appEventData.toClientEventDataRepresentation(),
        screenViewId = screenViewId,
        deviceInfo = mobileDeviceInfo.toRepresentation()
    )
}

private fun AppEventData.toClientEventDataRepresentation(): ClientEventDataRepresentationV3 {
    // Fields come from two sources. The referrer, timestamp and software fields come from
    // clientEventData. The event type, app area, context cluster and page type come from
    // eventData, where contextCluster takes contentName and appArea takes applicationArea.
    return ClientEventDataRepresentationV3(
        userHttpRequest = UserHttpRequestRepresentationV1(
            referrer = clientEventData.userHttpRequest.referrer
        ),
        clientTimestamp = clientEventData.clientTimestamp.toBigDecimalTimestamp(),
        eventType = eventData.businessEventType,
        softwareName = clientEventData.softwareName,
        softwareVersion = clientEventData.softwareVersion,
        appArea = eventData.applicationArea,
        contextCluster = eventData.contentName,
        pageType = eventData.pageType
    )
}

private fun MobileDeviceInfo.toRepresentation(): MobileDeviceInfoRepresentationV1 {
    return MobileDeviceInfoRepresentationV1(
        deviceCode = deviceCode,
        deviceModel = deviceModel,
        osApiLevel = osApiLevel,
        clientOSVersion = clientOSVersion
    )
}

private fun UserInteractionInfo.toRepresentation(): AppUserInteractionInfoRepresentationV1 {
    // Only two fields are renamed here: userAction becomes actionType, and userActionObject
    // becomes objectType.
    return AppUserInteractionInfoRepresentationV1(
        componentPath = componentPath,
        componentLabel = componentLabel,
        targetUrl = targetUrl,
        componentResultState = componentResultState,
        actionType = userAction,
        objectType = userActionObject
    )
}

// Milliseconds to fractional seconds
internal fun Long.toBigDecimalTimestamp(): BigDecimal {
    // The division is done in Double before conversion, so 1500 gives 1.5 and 1234 gives 1.234,
    // and the result has only a Double's precision.
    return (this / 1000.0).toBigDecimal()
}
