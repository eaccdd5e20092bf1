package com.meltarix.portal.tracking

/** Answers whether tracking is allowed for an account. */
interface TrackingModulePlugin {
    /** Null when the account is unknown. */
    fun getTrackingAccountInfo(accountId: Long): TrackingAccountInfo?
}

data class TrackingAccountInfo(val trackingPermissions: TrackingPermissions)

data class TrackingPermissions(val isBrainTrackingAllowed: Boolean)
