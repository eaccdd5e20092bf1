/*
 * Turns security-verification push payloads into either a confirmation screen launched at once or
 * a posted notification, and it also creates the per-account security channel and cancels
 * notifications by tag. handleSecurityVerificationPush routes on the subtype value.
 * Unverified-login payloads open SecurityVerificationActivity directly while the process is at
 * least STARTED, and otherwise post a notification. Every other payload takes the legacy
 * suspicious-login path. Each parser yields an (account uuid, confirmation id) pair only when its
 * keys are present and the account resolves. A notification posts only if
 * createSecurityNotificationChannel has already made the account's channel and the user hasn't
 * blocked it.
 */
package com.meltarix.portal.android.securityverification.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.meltarix.portal.android.mail.account.data.Account
import com.meltarix.portal.android.mail.account.data.AccountBrand
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.data.AccountUnavailableException
import com.meltarix.portal.android.mail.account.data.NotificationSettings
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.securityverification.R
import com.meltarix.portal.android.securityverification.tracking.TrackerSections
import com.meltarix.portal.android.securityverification.type.SecurityInitiatingSource
import com.meltarix.portal.android.securityverification.type.SecuritySubtype
import com.meltarix.portal.android.securityverification.ui.SecurityVerificationActivity
import timber.log.Timber

class SecurityNotificationManager(
        private val context: Context,
        private val accountManager: AccountManager,
        private val tracker: Tracker
) {
    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Nothing happens when a parser returns null, so a payload with missing keys or an unknown
     * account is dropped after logging. Example: {"subtype" = UNVERIFIED_LOGIN.value, "clientId" =
     * u, "confirmationProcessSecret" = s} becomes the pair (u, s).
     */
    fun handleSecurityVerificationPush(pushData: Map<String, String>) {
        // A missing subtype key, or any value other than the unverified-login one, falls through
        // to the legacy parser.
        if(!isUnverifiedLoginType(pushData)) {
            val pushDataPair = parseLegacySuspiciousLoginPushMessage(pushData)
            pushDataPair?.let { createSecurityNotification(it, SecuritySubtype.SUSPICIOUS_LOGIN) }
        } else {
            val pushDataPair = parseUnverifiedLoginPushMessage(pushData)
            pushDataPair?.let {
                if (isAppInForeground()) {
                    // In the foreground no notification is posted and no tracking event is sent;
                    // the screen opens straight away.
                    val account = accountManager.getAccount(it.first)
                    val intent = createLaunchIntentForLoginConfirmationScreen(
                        account,
                        it.second,
                        SecuritySubtype.UNVERIFIED_LOGIN
                    )
                    context.startActivity(intent)
                } else {
                    createSecurityNotification(it, SecuritySubtype.UNVERIFIED_LOGIN)
                }
            }
        }
    }

    /**
     * The pair's first element is the account uuid and its second is the confirmation id passed on
     * to the activity.
     */
    private fun createSecurityNotification(pushDataPair: Pair<String, String>, securitySubtype: SecuritySubtype) {
        val accountUid = pushDataPair.first
        val account = accountManager.getAccount(accountUid)
        val notificationSettings: NotificationSettings = NotificationSettings.init(accountUid)
        // The channel id is scoped to this account, matching the one built in
        // createSecurityNotificationChannel.
        val channelId = notificationSettings.getChannelIdForScope(SECURITY_NOTIFICATION_CHANNEL_ID_PREFIX)

        // If either check fails, the method returns without posting and without a tracking call.
        if (notificationManager.areNotificationsEnabled() && isNotificationChannelEnabled(channelId)) {
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
            // A subtype other than the two handled leaves title, subtext and text unset.
            applyTextPerSecuritySubtype(builder, securitySubtype, account.brand)

            builder.setSmallIcon(R.drawable.ic_notification_single)

            val intent = createLaunchIntentForLoginConfirmationScreen(
                account,
                pushDataPair.second,
                securitySubtype
            )
            // The request code depends on the account, the subtype and the confirmation, so each
            // posted notification opens its own confirmation. FLAG_UPDATE_CURRENT makes a repeated
            // push's intent replace the extras of the same one. Android 12 and later require an explicit mutability flag.
            val pendingIntent = PendingIntent.getActivity(
                    context,
                    (accountUid + securitySubtype.value + pushDataPair.second).hashCode(),
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            builder.setContentIntent(pendingIntent)

            // The tag combines the account and the subtype, and cancelNotificationsForAccount
            // finds notifications by this tag alone.
            val notificationTag = notificationSettings.getTag(securitySubtype.notificationTag)
            // The id comes from uptime truncated to Int, so it usually differs per post. A
            // repeated push therefore adds another notification under the same tag instead of
            // replacing the earlier one.
            val notificationId = SystemClock.uptimeMillis().toInt()
            notificationManager.notify(notificationTag, notificationId, builder.build())
            // The tracking event is sent only after notify has been called.
            tracker.callTracker(
                    account.accountId.databaseId,
                    TrackerSections.NOTIFICATION_SHOW,
                    securitySubtype.trackingLabel()
            )
        }
    }

    /**
     * Each string resource is resolved from the context; the subtext is formatted with the brand's
     * user-visible name.
     */
    private fun applyTextPerSecuritySubtype(builder: NotificationCompat.Builder, securitySubtype: SecuritySubtype, accountBrand: AccountBrand) {
        when(securitySubtype) {
            SecuritySubtype.SUSPICIOUS_LOGIN -> {
                builder.setContentTitle(context.getString(R.string.security_notification_suspicious_login_title))
                builder.setSubText(context.getString(R.string.security_notification_suspicious_login_subText, accountBrand.userVisibleStr))
                builder.setContentText(context.getString(R.string.security_notification_suspicious_login_text))
            }
            SecuritySubtype.UNVERIFIED_LOGIN -> {
                builder.setContentTitle(context.getString(R.string.security_notification_unverified_login_title))
                builder.setSubText(context.getString(R.string.security_notification_unverified_login_subText, accountBrand.userVisibleStr))
                builder.setContentText(context.getString(R.string.security_notification_unverified_login_text))
            }
            else -> {}
        }
    }

    /**
     * This returns false when the key is absent, so payloads without a subtype are treated as
     * legacy suspicious-login messages.
     */
    private fun isUnverifiedLoginType(pushData: Map<String, String>): Boolean {
        return pushData.containsKey(MESSAGE_SUBTYPE) && pushData[MESSAGE_SUBTYPE] == SecuritySubtype.UNVERIFIED_LOGIN.value
    }

    /**
     * IMPORTANCE_NONE means the user has blocked this channel. A channel not created yet shows nothing.
     */
    private fun isNotificationChannelEnabled(channelId: String): Boolean {
        val channel: NotificationChannel = notificationManager.getNotificationChannel(channelId) ?: return false
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    /**
     * Both the foreground path and the notification's PendingIntent use this intent, so a change
     * here affects both.
     */
    private fun createLaunchIntentForLoginConfirmationScreen(
        account: Account,
        confirmationId: String,
        securitySubtype: SecuritySubtype
    ): Intent {

        val intent = SecurityVerificationActivity.getIntent(
            context,
            account.accountId,
            confirmationId,
            securitySubtype,
            SecurityInitiatingSource.PUSH_NOTIFICATION
        )
        // Assignment replaces any flags that getIntent set. NEW_TASK is required because the
        // context used here may not be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        return intent
    }

    /**
     * This must run for an account before createSecurityNotification can post for it.
     * IMPORTANCE_DEFAULT is only the initial level, since the user can change it afterwards.
     */
    fun createSecurityNotificationChannel(accountUuid: String) {
        val notificationSettings: NotificationSettings = NotificationSettings.init(accountUuid)
        val securityChannel = NotificationChannel(
                notificationSettings.getChannelIdForScope(SECURITY_NOTIFICATION_CHANNEL_ID_PREFIX),
                context.getString(R.string.security_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
        )

        securityChannel.group = notificationSettings.groupId
        securityChannel.enableVibration(true)
        securityChannel.enableLights(true)
        securityChannel.setShowBadge(true)

        notificationManager.createNotificationChannel(securityChannel)
    }

    /**
     * activeNotifications lists this app's currently shown notifications. Because ids are
     * time-based, matching is done by tag, and each match is cancelled with its own id.
     */
    fun cancelNotificationsForAccount(accountId: AccountId, securitySubtype: SecuritySubtype) {
        val notificationSettings: NotificationSettings = NotificationSettings.init(accountId.uuid)
        val notificationTag = notificationSettings.getTag(securitySubtype.notificationTag)
        val statusBarNotifications: Array<StatusBarNotification> = notificationManager.activeNotifications
        val notificationsForDeletion = statusBarNotifications.filter { notification ->
            notification.tag == notificationTag
        }

        notificationsForDeletion.forEach {
            notificationManager.cancel(it.tag, it.id)
        }
    }

    /**
     * The looked-up account is used only to check the uuid and is then discarded.
     * AccountUnavailableException turns into null, while any other exception reaches the caller.
     */
    private fun parseLegacySuspiciousLoginPushMessage(pushData: Map<String, String>): Pair<String, String>? {
        if (pushData.containsKey(LEGACY_MESSAGE_CONFIRMATION_ID) && pushData.containsKey(MESSAGE_CLIENT_ID)) {
            // The containsKey check above guarantees both keys are present, and the map's values
            // are non-null Strings.
            val confirmationId: String = pushData.get(LEGACY_MESSAGE_CONFIRMATION_ID)!!
            val accountUuid: String = pushData.get(MESSAGE_CLIENT_ID)!!

            try {
                accountManager.getAccount(accountUuid)

                Timber.d("Received suspicious-login message from GCM for Account (${accountUuid})")

                return Pair(accountUuid, confirmationId)
            } catch (exception: AccountUnavailableException) {
                Timber.e("Invalid accountUid received from push service.")
            }
        }
        return null
    }

    /**
     * This mirrors the legacy parser, but it reads the confirmation id from the process-secret
     * key.
     */
    private fun parseUnverifiedLoginPushMessage(pushData: Map<String, String>): Pair<String, String>? {
        if (pushData.containsKey(MESSAGE_CONFIRMATION_PROCESS_SECRET) && pushData.containsKey(MESSAGE_CLIENT_ID)) {
            val confirmationId: String = pushData.get(MESSAGE_CONFIRMATION_PROCESS_SECRET)!!
            val accountUuid: String = pushData.get(MESSAGE_CLIENT_ID)!!

            try {
                accountManager.getAccount(accountUuid)

                Timber.d("Received unverified-login message from FCM for Account (${accountUuid})")

                return Pair(accountUuid, confirmationId)
            } catch (exception: AccountUnavailableException) {
                Timber.e("Invalid accountUid received from push service.")
            }
        }
        return null
    }

    /**
     * STARTED or RESUMED means at least one activity of the process is visible.
     */
    private fun isAppInForeground(): Boolean {
        return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    /**
     * These are payload keys read from the push data map.
     */
    companion object {
        private const val MESSAGE_CLIENT_ID = "clientId"
        private const val LEGACY_MESSAGE_CONFIRMATION_ID = "confirmationId"
        private const val MESSAGE_CONFIRMATION_PROCESS_SECRET = "confirmationProcessSecret"
        private const val MESSAGE_SUBTYPE = "subtype"

        /**
         * This scope is turned into a per-account channel id by NotificationSettings.
         */
        private const val SECURITY_NOTIFICATION_CHANNEL_ID_PREFIX = "security_notification_channel"
    }
}
