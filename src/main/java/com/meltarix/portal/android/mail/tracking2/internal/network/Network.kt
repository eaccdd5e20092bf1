/*
 * Sends one account's batch of tracking events as a JSON request body. It goes through the
 * adapter's per-account communicator to the adapter's base URL. The blocking execute() runs on the
 * injected background dispatcher. A 2xx reply records the current time as the last tracking time,
 * which Scheduler compares with the send interval.
 */
package com.meltarix.portal.android.mail.tracking2.internal.network

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

class Network(
    private val moduleAdapter: Tracking2ModuleAdapter,
    private val timeProvider: TimeProvider,
    private val backgroundDispatcher: CoroutineDispatcher
) {

    /** Posts one batch to the account's collector; after a success the last tracking time is saved. */
    suspend fun send(accountUid: String, batchJson: String): Boolean {
        val body = batchJson.toRequestBody("application/json".toMediaType())
        val sent = withContext(backgroundDispatcher) {
            try {
                moduleAdapter.getTracking2Communicator(accountUid)
                    .sendEvents(moduleAdapter.tracking2BaseUrl, body).execute().isSuccessful
            } catch (e: IOException) {
                Timber.w(e, "Sending tracking events failed")
                false
            }
        }
        if (sent) {
            moduleAdapter.saveLastTrackingTime(timeProvider.getCurrentTimeMillis())
        }
        return sent
    }
}
