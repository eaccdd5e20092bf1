package com.meltarix.portal.android.securityverification.subscriber

import com.meltarix.portal.android.securityverification.notification.SecurityNotificationManager

/** Takes the data map of each push the app receives and hands it to the security notifications. */
class SecurityPushSubscriber(private val securityNotificationManager: SecurityNotificationManager) {

    fun onPushReceived(pushData: Map<String, String>) {
        securityNotificationManager.handleSecurityVerificationPush(pushData)
    }
}
