package com.meltarix.portal.stubs

import android.content.Context
import com.meltarix.portal.app.MailApplication

/**
 * Stand-in for push delivery (Firebase Cloud Messaging is not rebuilt here): plays the app's
 * messaging service, handing a received push's data map to the security push subscriber.
 */
object PushDelivery {

    fun deliver(context: Context, pushData: Map<String, String>) {
        (context.applicationContext as MailApplication).appComponent.securityVerificationComponent
            .provideSecurityPushSubscriber().onPushReceived(pushData)
    }
}
