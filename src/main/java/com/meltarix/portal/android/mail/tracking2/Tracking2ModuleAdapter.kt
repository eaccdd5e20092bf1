/*
 * Supplies the host app's settings to the tracking module: the endpoint, a network communicator
 * per account, and suspending getters and setters for send timing, storage limits, batching and
 * expiry.
 */
package com.meltarix.portal.android.mail.tracking2

interface Tracking2ModuleAdapter {

    val tracking2BaseUrl: String

    fun getTracking2Communicator(accountUid: String): Tracking2NetworkCommunicator

    val applicationId: String

    suspend fun getSendIntervalInMillis(): Long

    suspend fun getLastTrackingTime(): Long

    suspend fun saveLastTrackingTime(currentTimeMillis: Long)

    suspend fun getMaxEventsCountToStore(): Int

    suspend fun getBatchSize(): Int

    suspend fun getExpireThresholdInMinutes(): Int
}
