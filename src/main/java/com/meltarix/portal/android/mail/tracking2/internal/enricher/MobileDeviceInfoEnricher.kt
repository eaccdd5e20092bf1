/*
 * Adds the running device's code, model and OS details, read from android.os.Build, to each
 * payload it enriches.
 */
package com.meltarix.portal.android.mail.tracking2.internal.enricher

import android.os.Build
import com.meltarix.portal.android.mail.tracking2.PayloadBuilder
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher
import com.meltarix.portal.android.mail.tracking2.model.MobileDeviceInfo

class MobileDeviceInfoEnricher : PayloadEnricher {
    override fun enrich(payloadBuilder: PayloadBuilder) {
        payloadBuilder.set(
            MobileDeviceInfo(
                deviceCode = Build.DEVICE,
                deviceModel = Build.MODEL,
                osApiLevel = Build.VERSION.SDK_INT.toString(),
                clientOSVersion = Build.VERSION.RELEASE
            )
        )
    }
}
