/*
 * Holds client request details, a timestamp and software identity as one tracking data source.
 */
package com.meltarix.portal.android.mail.tracking2.model

data class ClientEventData(
    val userHttpRequest: UserHttpRequest,
    val clientTimestamp: Long,
    val softwareName: String,
    val softwareVersion: String
) : TrackingDataSource
