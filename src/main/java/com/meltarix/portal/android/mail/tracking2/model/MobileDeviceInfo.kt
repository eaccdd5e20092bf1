package com.meltarix.portal.android.mail.tracking2.model

/** The device's fields of a tracking event, supplied as a TrackingDataSource. */
data class MobileDeviceInfo(
    val deviceCode: String,
    val deviceModel: String,
    val osApiLevel: String,
    val clientOSVersion: String
) : TrackingDataSource
