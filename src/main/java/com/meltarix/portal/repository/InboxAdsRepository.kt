package com.meltarix.portal.repository

import com.meltarix.portal.mail.maillist.ads.AdLoadFinished
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Stand-in for the inbox ads: ads are not rebuilt. It only carries the ad-load events the mail
 * list reloads on.
 */
class InboxAdsRepository {
    val adLoadFinished = MutableSharedFlow<AdLoadFinished>(extraBufferCapacity = 1)
}
