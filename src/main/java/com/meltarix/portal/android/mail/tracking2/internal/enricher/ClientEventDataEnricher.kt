/*
 * Adds client metadata to each payload it enriches: the current time, the module's application id
 * and the build's mail version name.
 */
package com.meltarix.portal.android.mail.tracking2.internal.enricher

import com.meltarix.portal.android.mail.authentication.BuildConfig
import com.meltarix.portal.android.mail.tracking2.PayloadBuilder
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider
import com.meltarix.portal.android.mail.tracking2.model.ClientEventData
import com.meltarix.portal.android.mail.tracking2.model.UserHttpRequest

class ClientEventDataEnricher(
    private val moduleAdapter: Tracking2ModuleAdapter,
    private val timeProvider: TimeProvider
) : PayloadEnricher {
    override fun enrich(payloadBuilder: PayloadBuilder) {
        payloadBuilder.set(
            ClientEventData(
                userHttpRequest = UserHttpRequest(referrer = null),
                clientTimestamp = timeProvider.getCurrentTimeMillis(),
                softwareName = moduleAdapter.applicationId,
                softwareVersion = BuildConfig.MAIL_VERSION_NAME
            )
        )
    }
}
