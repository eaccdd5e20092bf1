package com.meltarix.portal.android.securityverification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.securityverification.di.DaggerSecurityVerificationInjectionComponent
import com.meltarix.portal.android.securityverification.di.SecurityVerificationInjectionModule
import com.meltarix.portal.android.securityverification.prompt.ClientConfirmationPromptData
import com.meltarix.portal.android.securityverification.tracking.TrackerSections
import com.meltarix.portal.android.securityverification.type.SecurityInitiatingSource
import com.meltarix.portal.android.securityverification.type.SecuritySubtype
import com.meltarix.portal.android.securityverification.ui.SecurityVerificationActivity
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.stubs.PushDelivery
import com.meltarix.portal.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SecurityVerificationTest {

    private val app = RuntimeEnvironment.getApplication() as MailApplication
    private val appComponent = app.appComponent
    private val component = appComponent.securityVerificationComponent
    private val notificationManager = app.getSystemService(NotificationManager::class.java)!!
    private val server = StubServer(0)
    private lateinit var first: Account
    private lateinit var second: Account

    @Before
    fun setUp() {
        setForeground(false)
        appComponent.preferences.preferences.edit().putString("services_base_url", server.baseUrl()).commit()
        first = appComponent.preferences.newAccount("first@gmx.net", 0)
        second = appComponent.preferences.newAccount("second@web.de", 1)
    }

    @After
    fun tearDown() {
        setForeground(false)
        server.stop()
    }

    /** The process lifecycle is the host's; tests move it as the host would when a screen shows or hides. */
    private fun setForeground(foreground: Boolean) {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState =
            if (foreground) Lifecycle.State.STARTED else Lifecycle.State.CREATED
    }

    private fun legacyPush(account: Account) = mapOf("clientId" to account.uuid, "confirmationId" to "confirm-1")

    private fun unverifiedPush(account: Account) =
        mapOf("clientId" to account.uuid, "confirmationProcessSecret" to "secret-1", "subtype" to SecuritySubtype.UNVERIFIED_LOGIN.value)

    private fun tag(account: Account, subtype: SecuritySubtype) = "${account.uuid}:${subtype.notificationTag}"

    private fun addPendingProcess(account: Account): String {
        val connection = URL("${server.baseUrl()}securityverification/${account.uuid}/clientconfirmationprocesses").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        return connection.inputStream.bufferedReader().readText()
    }

    @Test
    fun legacyPushPostsSuspiciousLoginNotificationAndTracksIt() {
        val tracked = mutableListOf<Triple<Long, TrackerSection, String>>()
        val tracker = object : Tracker {
            override fun callTracker(accountId: Long, trackerSection: TrackerSection, label: String) {
                tracked += Triple(accountId, trackerSection, label)
            }
        }
        val module = SecurityVerificationInjectionModule(component.provideSecurityModuleAdapter(), appComponent.accountManager, tracker, app)
        DaggerSecurityVerificationInjectionComponent.builder().securityVerificationInjectionModule(module).build()
            .provideSecurityPushSubscriber().onPushReceived(legacyPush(first))

        val posted = notificationManager.activeNotifications.single()
        assertEquals(tag(first, SecuritySubtype.SUSPICIOUS_LOGIN), posted.tag)
        val extras = posted.notification.extras
        assertEquals(app.getString(R.string.security_notification_suspicious_login_title), extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.security_notification_suspicious_login_subText, "GMX"), extras.getString(Notification.EXTRA_SUB_TEXT))
        assertEquals(app.getString(R.string.security_notification_suspicious_login_text), extras.getString(Notification.EXTRA_TEXT))
        assertEquals("security_notification_channel_${first.uuid}", posted.notification.channelId)
        assertEquals(SecuritySubtype.SUSPICIOUS_LOGIN.value.hashCode(), shadowOf(posted.notification.contentIntent).requestCode)
        assertEquals(listOf(Triple(first.id, TrackerSections.NOTIFICATION_SHOW, SecuritySubtype.SUSPICIOUS_LOGIN.trackingLabel())), tracked)
    }

    @Test
    fun unverifiedPushNotifiesInBackgroundAndOpensScreenInForeground() {
        PushDelivery.deliver(app, unverifiedPush(second))
        val posted = notificationManager.activeNotifications.single()
        assertEquals(tag(second, SecuritySubtype.UNVERIFIED_LOGIN), posted.tag)
        assertEquals(app.getString(R.string.security_notification_unverified_login_title), posted.notification.extras.getString(Notification.EXTRA_TITLE))

        setForeground(true)
        PushDelivery.deliver(app, unverifiedPush(first))

        assertEquals(1, notificationManager.activeNotifications.size)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SecurityVerificationActivity::class.java.name, intent.component!!.className)
        assertEquals(AccountId(first.uuid, first.id), intent.getSerializableExtra(SecurityVerificationActivity.EXTRA_ACCOUNT_ID))
        assertEquals("secret-1", intent.getStringExtra(SecurityVerificationActivity.EXTRA_CONFIRMATION_ID))
        assertEquals(SecuritySubtype.UNVERIFIED_LOGIN, intent.getSerializableExtra(SecurityVerificationActivity.EXTRA_SUBTYPE))
        assertEquals(SecurityInitiatingSource.PUSH_NOTIFICATION, intent.getSerializableExtra(SecurityVerificationActivity.EXTRA_SOURCE))
    }

    @Test
    fun unknownAccountMissingKeyOrSwitchedOffChannelShowNothing() {
        PushDelivery.deliver(app, legacyPush(first) + ("clientId" to "no-such-account"))
        PushDelivery.deliver(app, legacyPush(first) - "confirmationId")
        PushDelivery.deliver(app, unverifiedPush(first) - "confirmationProcessSecret")
        val channelId = "security_notification_channel_${second.uuid}"
        notificationManager.deleteNotificationChannel(channelId)
        notificationManager.createNotificationChannel(NotificationChannel(channelId, "off", NotificationManager.IMPORTANCE_NONE))
        PushDelivery.deliver(app, legacyPush(second))
        shadowOf(notificationManager).setNotificationsEnabled(false)
        PushDelivery.deliver(app, legacyPush(first))

        assertEquals(0, notificationManager.activeNotifications.size)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun openingScreenClearsThatAccountsNotificationsOfItsSubtype() {
        PushDelivery.deliver(app, legacyPush(first))
        PushDelivery.deliver(app, unverifiedPush(first))
        PushDelivery.deliver(app, legacyPush(second))

        val intent = SecurityVerificationActivity.getIntent(app, AccountId(first.uuid, first.id), "confirm-1",
            SecuritySubtype.SUSPICIOUS_LOGIN, SecurityInitiatingSource.PUSH_NOTIFICATION)
        val activity = Robolectric.buildActivity(SecurityVerificationActivity::class.java, intent).setup().get()

        assertEquals(app.getString(R.string.title_warning), activity.title)
        assertEquals(setOf(tag(first, SecuritySubtype.UNVERIFIED_LOGIN), tag(second, SecuritySubtype.SUSPICIOUS_LOGIN)),
            notificationManager.activeNotifications.map { it.tag }.toSet())
    }

    @Test
    fun appInForegroundOpensScreenForFirstPendingConfirmation() {
        appComponent.preferences.preferences.edit().putBoolean("debug_login_verification_prompt_enabled", true).commit()
        val posted = addPendingProcess(second)

        setForeground(true)
        var intent = shadowOf(app).nextStartedActivity
        for (i in 0 until 100) {
            if (intent != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(app).nextStartedActivity
        }

        val secret = intent.getStringExtra(SecurityVerificationActivity.EXTRA_CONFIRMATION_ID)!!
        assertTrue(posted.contains(secret))
        assertEquals(AccountId(second.uuid, second.id), intent.getSerializableExtra(SecurityVerificationActivity.EXTRA_ACCOUNT_ID))
        assertEquals(SecuritySubtype.UNVERIFIED_LOGIN, intent.getSerializableExtra(SecurityVerificationActivity.EXTRA_SUBTYPE))
        assertEquals(SecurityInitiatingSource.CLIENT_CONFIRMATION_PROMPT, intent.getSerializableExtra(SecurityVerificationActivity.EXTRA_SOURCE))
    }

    @Test
    fun promptCheckAsksEachAccountUntilOneHasAPendingProcess() = runBlocking {
        val posted = addPendingProcess(second)
        val checker = component.provideClientConfirmationPromptChecker()
        assertEquals(ClientConfirmationPromptData.None, checker.checkForClientConfirmationPrompts())

        appComponent.cocosConfigValues.values.edit().putBoolean("features.loginVerificationPromptEnabled", true).commit()
        val requested = checker.checkForClientConfirmationPrompts() as ClientConfirmationPromptData.ConfirmationRequested
        assertEquals(AccountId(second.uuid, second.id), requested.accountId)
        assertTrue(posted.contains(requested.confirmationId))

        server.stop()
        assertEquals(ClientConfirmationPromptData.None, checker.checkForClientConfirmationPrompts())
    }
}
