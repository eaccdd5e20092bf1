/*
 * Bundles app event data, a screen view id and device info together.
 */
package com.meltarix.portal.android.mail.tracking2.model

data class EventPayloadData(
    val appEventData: AppEventData,
    val screenViewId: String,
    val mobileDeviceInfo: MobileDeviceInfo
)
