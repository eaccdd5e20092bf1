/*
 * Answers the tracking2 module for this app. It supplies the event address, the package name as
 * application id, and the interval, batch, storage and expiry settings, each read from the
 * configuration provider with the app's debuggable flag. getTracking2Communicator builds a
 * Retrofit client on each call over one shared OkHttp client, adding an interceptor that stamps
 * requests with the account uid.
 */
package com.meltarix.portal.tracking

import android.content.Context
import android.content.pm.ApplicationInfo
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.Tracking2NetworkCommunicator
import com.meltarix.portal.android.mail.tracking2.helper.GzipRequestInterceptor
import com.meltarix.portal.featuretoggle.features.Tracking2ConfigurationProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The app's answers to the tracking2 module: its settings from [Tracking2ConfigurationProvider]
 * (which keeps tracking off unless the app is debuggable) and the tracking collector at the
 * app's services address, one gzipping client per account.
 */
class AppTracking2ModuleAdapter(
    private val context: Context,
    private val configurationProvider: Tracking2ConfigurationProvider,
    private val servicesBaseUrl: () -> String
) : Tracking2ModuleAdapter {

    /**
     * True when the installed build has the FLAG_DEBUGGABLE bit set. It is read again on each
     * access.
     */
    val isDebug: Boolean
        get() = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * Built on first use and then shared. Every account client derives from it and keeps the gzip
     * interceptor.
     */
    private val client by lazy { OkHttpClient.Builder().addInterceptor(GzipRequestInterceptor()).build() }

    override val tracking2BaseUrl: String
        get() = servicesBaseUrl() + "tracking2/events"

    override val applicationId: String
        get() = context.packageName

    /** The collector files each batch under the account named in the [ACCOUNT_HEADER] header. */
    override fun getTracking2Communicator(accountUid: String): Tracking2NetworkCommunicator {
        // newBuilder() shares this client's connection pool. The header interceptor runs after the
        // gzip one and sets the uid on every request.
        val accountClient = client.newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header(ACCOUNT_HEADER, accountUid).build())
        }.build()
        // Retrofit requires the base URL to end in '/', which the "tracking2/events" concatenation
        // above also relies on.
        return Retrofit.Builder().baseUrl(servicesBaseUrl()).client(accountClient).build()
            .create(Tracking2NetworkCommunicator::class.java)
    }

    /**
     * Multiplying by 1000L gives a Long result, so 300 seconds becomes 300000 ms.
     */
    override suspend fun getSendIntervalInMillis(): Long = configurationProvider.getSendIntervalInSeconds(isDebug) * 1000L

    override suspend fun getLastTrackingTime(): Long = configurationProvider.getLastSendTrackingTime()

    override suspend fun saveLastTrackingTime(currentTimeMillis: Long) = configurationProvider.setLastSendTrackingTime(currentTimeMillis)

    override suspend fun getMaxEventsCountToStore(): Int = configurationProvider.getMaxEventCountToStore(isDebug)

    override suspend fun getBatchSize(): Int = configurationProvider.getBatchSize(isDebug)

    override suspend fun getExpireThresholdInMinutes(): Int = configurationProvider.getExpireThresholdInMinutes(isDebug)

    companion object {
        const val ACCOUNT_HEADER = "X-Account-Uid"
    }
}
