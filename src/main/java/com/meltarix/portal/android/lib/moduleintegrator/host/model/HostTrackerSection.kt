package com.meltarix.portal.android.lib.moduleintegrator.host.model

/** A tracked action as a hosted module names it; enum constants give their [name]. */
interface HostTrackerSection {
    val name: String
}
