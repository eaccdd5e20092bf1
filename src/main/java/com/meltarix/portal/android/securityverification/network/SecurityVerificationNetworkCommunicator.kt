package com.meltarix.portal.android.securityverification.network

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** One account's calls to the security-verification service. */
interface SecurityVerificationNetworkCommunicator {
    /** The account's pending client confirmation processes. */
    @GET("clientconfirmationprocesses")
    suspend fun requestClientConfirmationPrompt(): Response<List<ClientConfirmationProcess>>

    /** Answers the pending process with this secret: [decision] is "confirm" or "block". */
    @POST("clientconfirmationprocesses/{secret}/{decision}")
    suspend fun answerClientConfirmationProcess(@Path("secret") secret: String, @Path("decision") decision: String): Response<Unit>
}
