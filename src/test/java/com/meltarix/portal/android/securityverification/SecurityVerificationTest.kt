/*
 * Exercises the security verification feature end to end against a StubServer. Push payloads carry
 * a clientId and either a confirmationId, shown as a suspicious login, or a
 * confirmationProcessSecret with the unverified-login subtype. In the background these pushes
 * become notifications tagged with the account's uuid and subtype, in a per-account channel and
 * group. With an activity open, they start SecurityVerificationActivity directly. Pending
 * confirmation processes are created on the stub, found when the app comes to the foreground, then
 * answered once on the screen. setUp stores the stub's URL and two accounts before each test.
 */
package com.meltarix.portal.android.securityverification

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.login.weblogin.WebLoginMainActivity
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
import com.meltarix.portal.ui.maillist.await
import java.time.Duration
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
    /**
     * Supplies the module adapter and the prompt checker used below.
     */
    private val component = appComponent.securityVerificationComponent
    private val notificationManager = app.getSystemService(NotificationManager::class.java)!!
    /**
     * A new stub per test instance; its URL is written to the preferences in setUp, and tearDown
     * stops it.
     */
    private val server = StubServer(0)
    private lateinit var first: Account
    private lateinit var second: Account

    @Before
    fun setUp() {
        appComponent.preferences.preferences.edit().putString("services_base_url", server.baseUrl()).commit()
        first = appComponent.preferences.newAccount("first@gmx.net", 0)
        // first has a gmx.net address and second a web.de one; the first test expects first's
        // notification sub-text to name GMX.
        second = appComponent.preferences.newAccount("second@web.de", 1)
    }

    @After
    fun tearDown() = server.stop()

    /** The app's launcher screen opens, so the app is in the foreground. */
    private fun openApp() = Robolectric.buildActivity(WebLoginMainActivity::class.java).setup()

    /**
     * Has no subtype key, and the first test expects the suspicious-login subtype for it. The
     * confirmation id embeds the uuid, so each account's id is distinct and can be matched after a
     * tap.
     */
    private fun legacyPush(account: Account) = mapOf("clientId" to account.uuid, "confirmationId" to "confirm-${account.uuid}")

    /**
     * Both accounts get the same secret, "secret-1".
     */
    private fun unverifiedPush(account: Account) =
        mapOf("clientId" to account.uuid, "confirmationProcessSecret" to "secret-1", "subtype" to SecuritySubtype.UNVERIFIED_LOGIN.value)

    /**
     * Rebuilds the tag the app gives a notification, the uuid then a colon then the subtype's
     * notification tag, so notifications are matched per account and subtype.
     */
    private fun tag(account: Account, subtype: SecuritySubtype) = "${account.uuid}:${subtype.notificationTag}"

    /**
     * Assumes the content view's first child is a ViewGroup whose children are all TextViews,
     * buttons included; a different layout makes the cast throw. Returns the visible children in
     * layout order.
     */
    private fun shown(activity: Activity) = (activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
        .let { layout -> (0 until layout.childCount).map { layout.getChildAt(it) as TextView }.filter { it.visibility == View.VISIBLE } }

    private fun texts(activity: Activity) = shown(activity).map { it.text.toString() }

    /**
     * Calls the stub's client confirmation processes for one account. GET without a path lists the
     * pending processes, POST adds one, and a path of "/secret" reads a single process.
     * getInputStream throws on an error status, so a failed call fails the test.
     */
    private fun processes(account: Account, method: String = "GET", path: String = ""): String {
        val connection = URL("${server.baseUrl()}securityverification/${account.uuid}/clientconfirmationprocesses$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        return connection.inputStream.bufferedReader().readText()
    }

    private fun addPendingProcess(account: Account) = processes(account, "POST")

    @Test
    fun legacyPushPostsSuspiciousLoginNotificationAndTracksIt() {
        val tracked = mutableListOf<Triple<Long, TrackerSection, String>>()
        // Records every call instead of sending it, so the final assertion can require exactly one
        // show event.
        val tracker = object : Tracker {
            override fun callTracker(accountId: Long, trackerSection: TrackerSection, label: String) {
                tracked += Triple(accountId, trackerSection, label)
            }
        }
        // Builds the injection component by hand, so it uses this recording tracker together with
        // the app's real adapter and account manager.
        val module = SecurityVerificationInjectionModule(component.provideSecurityModuleAdapter(), appComponent.accountManager, tracker, app)
        DaggerSecurityVerificationInjectionComponent.builder().securityVerificationInjectionModule(module).build()
            .provideSecurityPushSubscriber().onPushReceived(legacyPush(first))

        // single fails on zero or several notifications, so exactly one was posted.
        val posted = notificationManager.activeNotifications.single()
        assertEquals(tag(first, SecuritySubtype.SUSPICIOUS_LOGIN), posted.tag)
        val extras = posted.notification.extras
        assertEquals(app.getString(R.string.security_notification_suspicious_login_title), extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.security_notification_suspicious_login_subText, "GMX"), extras.getString(Notification.EXTRA_SUB_TEXT))
        assertEquals(app.getString(R.string.security_notification_suspicious_login_text), extras.getString(Notification.EXTRA_TEXT))
        assertEquals("security_notification_channel_${first.uuid}", posted.notification.channelId)
        // The content intent opens the screen for this account, identified by its uuid and id.
        assertEquals(AccountId(first.uuid, first.id), shadowOf(posted.notification.contentIntent).savedIntent.getSerializableExtra(SecurityVerificationActivity.EXTRA_ACCOUNT_ID))
        assertEquals("account_${first.uuid}", notificationManager.getNotificationChannelGroup("account_${first.uuid}").id)
        // The channel named after the account's uuid belongs to the account's group.
        assertEquals("account_${first.uuid}", notificationManager.getNotificationChannel(posted.notification.channelId).group)
        assertEquals(listOf(Triple(first.id, TrackerSections.NOTIFICATION_SHOW, SecuritySubtype.SUSPICIOUS_LOGIN.trackingLabel())), tracked)
    }

    @Test
    fun unverifiedPushNotifiesInBackgroundAndOpensScreenInForeground() {
        // No activity is open here, so the app is in the background and posts a notification.
        PushDelivery.deliver(app, unverifiedPush(second))
        val posted = notificationManager.activeNotifications.single()
        assertEquals(tag(second, SecuritySubtype.UNVERIFIED_LOGIN), posted.tag)
        assertEquals(app.getString(R.string.security_notification_unverified_login_title), posted.notification.extras.getString(Notification.EXTRA_TITLE))

        // With the launcher open, the next push for first starts the screen instead of notifying,
        // which is why the count below stays at one.
        openApp()
        PushDelivery.deliver(app, unverifiedPush(first))

        assertEquals(1, notificationManager.activeNotifications.size)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SecurityVerificationActivity::class.java.name, intent.component!!.className)
        assertEquals(AccountId(first.uuid, first.id), intent.getSerializableExtra(SecurityVerificationActivity.EXTRA_ACCOUNT_ID))
        // For an unverified push, the confirmation id extra carries the confirmationProcessSecret.
        assertEquals("secret-1", intent.getStringExtra(SecurityVerificationActivity.EXTRA_CONFIRMATION_ID))
        assertEquals(SecuritySubtype.UNVERIFIED_LOGIN, intent.getSerializableExtra(SecurityVerificationActivity.EXTRA_SUBTYPE))
        assertEquals(SecurityInitiatingSource.PUSH_NOTIFICATION, intent.getSerializableExtra(SecurityVerificationActivity.EXTRA_SOURCE))

        // The service holds no such process, so the answer fails.
        val screen = Robolectric.buildActivity(SecurityVerificationActivity::class.java, intent).setup().get()
        shown(screen).single { it.text == app.getString(R.string.button_unverified_login_confirm) }.performClick()
        // await polls until the first visible text is the generic error message.
        await { texts(screen).takeIf { it[0] == app.getString(R.string.security_notification_generic_error) } }
    }

    @Test
    fun unknownAccountMissingKeyOrMissingOrSwitchedOffChannelShowNothing() {
        // Map plus replaces clientId, so this push names an account that does not exist.
        PushDelivery.deliver(app, legacyPush(first) + ("clientId" to "no-such-account"))
        // With first's channel deleted, a valid push for first posts nothing, so the app does not
        // recreate the channel at push time.
        notificationManager.deleteNotificationChannel("security_notification_channel_${first.uuid}")
        PushDelivery.deliver(app, legacyPush(first))
        // Map minus drops the key: first a legacy push without confirmationId, then an unverified
        // push without its secret.
        PushDelivery.deliver(app, legacyPush(first) - "confirmationId")
        PushDelivery.deliver(app, unverifiedPush(first) - "confirmationProcessSecret")
        val channelId = "security_notification_channel_${second.uuid}"
        notificationManager.deleteNotificationChannel(channelId)
        // second's channel is recreated with IMPORTANCE_NONE, the state of a channel the user
        // switched off.
        notificationManager.createNotificationChannel(NotificationChannel(channelId, "off", NotificationManager.IMPORTANCE_NONE))
        PushDelivery.deliver(app, legacyPush(second))
        // Switches notifications off for the whole app before one more push.
        shadowOf(notificationManager).setNotificationsEnabled(false)
        PushDelivery.deliver(app, legacyPush(first))

        assertEquals(0, notificationManager.activeNotifications.size)
        // No activity was open during any of these pushes, and none was started either.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun tappingNotificationOpensItsAccountsScreenAndClearsItsNotificationsOfThatSubtype() {
        PushDelivery.deliver(app, legacyPush(first))
        SystemClock.sleep(1)
        PushDelivery.deliver(app, legacyPush(first) + ("confirmationId" to "newer"))
        PushDelivery.deliver(app, unverifiedPush(first))
        PushDelivery.deliver(app, legacyPush(second))

        // Two notifications share first's suspicious-login tag, so each push is kept apart by its
        // id. The lowest id belongs to the first push, as the confirmation id checked next shows.
        notificationManager.activeNotifications.filter { it.tag == tag(first, SecuritySubtype.SUSPICIOUS_LOGIN) }.also { assertEquals(2, it.size) }.minBy { it.id }.notification.contentIntent.send()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("confirm-${first.uuid}", intent.getStringExtra(SecurityVerificationActivity.EXTRA_CONFIRMATION_ID))
        // Opening the screen is what clears the notifications checked at the end.
        val activity = Robolectric.buildActivity(SecurityVerificationActivity::class.java, intent).setup().get()

        assertEquals(app.getString(R.string.title_warning), activity.title)
        // The only visible text is the warning body with first's address.
        assertEquals(listOf(app.getString(R.string.body_warning, first.email)), texts(activity))
        // Both of first's suspicious-login notifications are gone, while first's unverified one
        // and second's remain.
        assertEquals(setOf(tag(first, SecuritySubtype.UNVERIFIED_LOGIN), tag(second, SecuritySubtype.SUSPICIOUS_LOGIN)),
            notificationManager.activeNotifications.map { it.tag }.toSet())
    }

    @Test
    fun pendingProcessOpensScreenAtForegroundOnceUntilConfirmedOrBlocked() {
        // Only this debug preference is set, not the Cocos switch, and the foreground check still
        // runs.
        appComponent.preferences.preferences.edit().putBoolean("debug_login_verification_prompt_enabled", true).commit()
        // Runs twice, answering confirm once and block once, each on a new pending process of
        // second.
        for ((button, answer) in listOf(R.string.button_unverified_login_confirm to "confirm", R.string.button_unverified_login_block to "block")) {
            // Takes the text between the first :" and the next quote of the POST answer, which
            // assumes the secret is the answer's first string value.
            val secret = addPendingProcess(second).substringAfter(":\"").substringBefore("\"")
            // Bringing the launcher up triggers the check; await polls until the screen's start is
            // recorded.
            val launcher = openApp()
            val intent = await { shadowOf(app).nextStartedActivity }
            assertEquals(secret, intent.getStringExtra(SecurityVerificationActivity.EXTRA_CONFIRMATION_ID))
            assertEquals(AccountId(second.uuid, second.id), intent.getSerializableExtra(SecurityVerificationActivity.EXTRA_ACCOUNT_ID))
            assertEquals(SecurityInitiatingSource.CLIENT_CONFIRMATION_PROMPT, intent.getSerializableExtra(SecurityVerificationActivity.EXTRA_SOURCE))
            val screen = Robolectric.buildActivity(SecurityVerificationActivity::class.java, intent).setup()
            // The first visible text is the prompt, and the rest are the answer buttons.
            val answers = shown(screen.get()).drop(1)
            answers.single { it.text == app.getString(button) }.performClick()
            // The stub must end up with only the first answer, as the process read below shows.
            answers.forEach { it.performClick() } // further taps send no other answer
            val body = if (answer == "confirm") R.string.body_unverified_login_confirmed else R.string.body_unverified_login_blocked
            await { texts(screen.get()).takeIf { it == listOf(app.getString(body)) } }
            answers.forEach { it.performClick() }
            // Twenty rounds of idling and 20 ms sleeps give any request from the late taps time to
            // reach the stub before the checks.
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            // recreate rebuilds the activity as on rotation; it must show the result alone, not
            // the answers again.
            assertEquals(listOf(app.getString(body)), texts(screen.recreate().get())) // rotated: the result, no answers
            assertTrue(processes(second, path = "/$secret").contains("\"answer\":\"$answer\""))
            // The list of pending processes is empty once the process is answered.
            assertEquals("[]", processes(second))
            // No further screen was started while the answered screen was open.
            assertNull(shadowOf(app).nextStartedActivity)
            // Pausing and stopping both activities sends the app to the background, so the next
            // openApp is a new return to the foreground.
            listOf(launcher, screen).forEach { it.pause().stop() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        openApp()
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // With both processes answered, opening the app again starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun promptCheckAsksEachAccountUntilOneHasAPendingProcess() = runBlocking {
        val posted = addPendingProcess(second)
        val checker = component.provideClientConfirmationPromptChecker()
        // The Cocos feature switch is off by default, so the check reports None despite the
        // pending process.
        assertEquals(ClientConfirmationPromptData.None, checker.checkForClientConfirmationPrompts())

        appComponent.cocosConfigValues.values.edit().putBoolean("features.loginVerificationPromptEnabled", true).commit()
        val requested = checker.checkForClientConfirmationPrompts() as ClientConfirmationPromptData.ConfirmationRequested
        assertEquals(AccountId(second.uuid, second.id), requested.accountId)
        // The confirmation id is the secret in the stub's POST answer.
        assertTrue(posted.contains(requested.confirmationId))

        server.stop()
        // With the server stopped, the check returns None instead of throwing; a throw would fail
        // the test through runBlocking.
        assertEquals(ClientConfirmationPromptData.None, checker.checkForClientConfirmationPrompts())
    }
}
