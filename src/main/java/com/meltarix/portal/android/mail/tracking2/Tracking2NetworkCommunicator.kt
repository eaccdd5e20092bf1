package com.meltarix.portal.android.mail.tracking2

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/** The tracking collector's API for one account (Retrofit). */
interface Tracking2NetworkCommunicator {
    /** Posts one batch: a JSON array of event payloads. */
    @POST
    fun sendEvents(@Url url: String, @Body events: RequestBody): Call<Unit>
}
