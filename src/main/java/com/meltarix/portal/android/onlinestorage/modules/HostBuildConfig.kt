package com.meltarix.portal.android.onlinestorage.modules

import com.meltarix.portal.android.mail.authentication.BuildConfig

/** The hosting app's build flags. */
object HostBuildConfig {

    @JvmStatic
    fun isDebug(): Boolean = BuildConfig.DEBUG
}
