package com.meltarix.portal.android.securityverification.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** A pending client confirmation process, as the security-verification service lists it. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ClientConfirmationProcess(val confirmationProcessSecret: String?)
