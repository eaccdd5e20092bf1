package com.meltarix.portal.android.mail.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection

/** A tracked action of the app (the sections enums implement it). */
interface TrackerSection : HostTrackerSection
