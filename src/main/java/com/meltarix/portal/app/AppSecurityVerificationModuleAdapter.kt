package com.meltarix.portal.app

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import com.meltarix.portal.android.securityverification.network.SecurityVerificationNetworkCommunicator
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * The app's answers to the security verification module: the login verification prompt feature,
 * and each account's calls to the security-verification service at the app's services address.
 */
class AppSecurityVerificationModuleAdapter(private val app: AppComponent) : SecurityVerificationModuleAdapter {

    override fun isConfirmLoginPromptEnabled(): Boolean =
        app.loginVerificationPromptFeature.isEnabledByConfig() || app.loginVerificationPromptFeature.isEnabledByOverride()

    override fun getSecurityVerificationNetworkCommunicator(accountId: AccountId): SecurityVerificationNetworkCommunicator =
        Retrofit.Builder()
            .baseUrl("${app.servicesBaseUrl}securityverification/${accountId.uuid}/")
            .addConverterFactory(JacksonConverterFactory.create(jacksonObjectMapper()))
            .build()
            .create(SecurityVerificationNetworkCommunicator::class.java)
}
