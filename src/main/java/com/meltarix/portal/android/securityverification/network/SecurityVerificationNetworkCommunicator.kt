package com.meltarix.portal.android.securityverification.network

import retrofit2.Response
import retrofit2.http.GET

/** One account's calls to the security-verification service. */
interface SecurityVerificationNetworkCommunicator {
    /** The account's pending client confirmation processes. */
    @GET("clientconfirmationprocesses")
    suspend fun requestClientConfirmationPrompt(): Response<List<ClientConfirmationProcess>>
}
