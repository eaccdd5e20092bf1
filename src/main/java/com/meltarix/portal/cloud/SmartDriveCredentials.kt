package com.meltarix.portal.cloud

import android.accounts.Account

/** What the cloud (SmartDrive) upload needs to act for a mail account. */
data class SmartDriveCredentials(val accountUuid: String, val androidAccount: Account, val mobileContextEndpoint: String?)
