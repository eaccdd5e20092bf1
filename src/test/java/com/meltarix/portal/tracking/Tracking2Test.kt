/*
 * Runs tracking2 through the app component and a stub collector server. Events go into per-account
 * storage, are limited by count and age, and are sent in gzipped batches to the server once the
 * send interval has passed. setUp points the services base URL at the stub and sets the last send
 * time to now, so events stay stored until a test resets that time. Because storage and sending
 * run asynchronously, awaitEvents repeatedly idles the main looper and reads the current
 * per-account snapshot until a condition holds. The older tracker API is also checked, as it
 * reaches the same collector.
 */
package com.meltarix.portal.tracking

import android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.mail.tracking2.event.ScreenViewEvent
import com.meltarix.portal.android.mail.tracking2.event.UserEvent
import com.meltarix.portal.android.mail.tracking2.internal.storage.entity.TrackingEventEntity
import com.meltarix.portal.android.mail.tracking2.model.EventData
import com.meltarix.portal.android.mail.tracking2.model.UserInteractionInfo
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.stubs.StubServer
import java.net.URL
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import android.os.Looper.getMainLooper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Tracking2 from the app's start: tracking.db per account, sending to the stub collector, the app's settings. */
@RunWith(RobolectricTestRunner::class)
class Tracking2Test {

    /**
     * The collector instance is the one the app component provides. The tests track into it and
     * read its eventsPerAccount snapshot.
     */
    private val app = RuntimeEnvironment.getApplication() as MailApplication
    private val component = app.appComponent
    private val prefs = component.preferences.preferences
    private val collector = component.tracking2Component.provideCollector()
    private val server = StubServer(0)
    private val json = ObjectMapper()

    @Before
    fun setUp() {
        // The send interval has not passed since this last send time, so nothing is sent.
        prefs.edit().putString("services_base_url", server.baseUrl())
            .putLong("tracking2_last_send_time", System.currentTimeMillis()).commit()
    }

    @After
    fun stop() = server.stop()

    /**
     * The second argument becomes the event's context cluster, which contents() reads back from
     * the stored payload.
     */
    private fun data(type: String, content: String) = EventData(type, content, "page", "mail")
    private fun screen(name: String) = ScreenViewEvent(data("screen_view", name), name)
    private fun user(name: String) = UserEvent(data("user_action", name), UserInteractionInfo(userAction = name))

    private fun awaitEvents(predicate: (Map<String, List<TrackingEventEntity>>) -> Boolean): Map<String, List<TrackingEventEntity>> {
        // The loop runs up to 400 rounds with 25 ms pauses, about ten seconds in all. In each
        // round it drains the main looper, then checks the latest snapshot, and returns the first
        // one that matches.
        repeat(400) { shadowOf(getMainLooper()).idle(); runBlocking { collector.eventsPerAccount.first() }.let { if (predicate(it)) return it }; Thread.sleep(25) }
        throw AssertionError("timed out")
    }

    /**
     * An account with no stored events gives an empty list instead of null.
     */
    private fun Map<String, List<TrackingEventEntity>>.contents(uid: String) =
        this[uid].orEmpty().map { json.readTree(it.payload).at("/eventPayloadData/clientEventData/contextCluster").asText() }

    /**
     * Asks the stub for what it has received for one account, as a JSON array of batches.
     */
    private fun sent(uid: String) = json.readTree(URL(server.baseUrl() + "tracking2/events?account=$uid").readText())

    @Test
    fun tracksEventsPerAccountFlushesAndForks() {
        collector.track("a", user("early")) // no screen view yet: dropped
        collector.track("a", screen("list"))
        collector.track("a", user("delete"))
        collector.track("b", screen("view"))
        // The test waits for account b's event. Account a's events were tracked before it, and the
        // next line reads them straight away.
        var events = awaitEvents { it["b"]?.size == 1 }
        assertEquals(listOf("list", "delete"), events.contents("a"))
        val (listView, delete) = events["a"]!!.map { json.readTree(it.payload) }
        // The user event carries the id of the screen view tracked before it in the same account.
        assertEquals(listView.at("/eventPayloadData/screenViewId"), delete.at("/eventPayloadData/screenViewId"))
        assertEquals("application/vnd.AppScreenViewEvent-v1+json", listView["type"].asText())

        // flush removes account a's stored events, so a has no entry afterwards.
        collector.flush("a")
        collector.fork().track("b", user("forked")) // the fork has seen no screen view: dropped
        // The main collector still has b's earlier screen view, so this event is kept.
        collector.track("b", user("kept"))
        events = awaitEvents { it["b"]?.size == 2 }
        assertNull(events["a"])
        assertEquals(listOf("view", "kept"), events.contents("b"))
    }

    @Test
    fun sendsGzippedBatchesOnceTheIntervalHasPassed() {
        // With a batch size of 2, three events are sent in two batches.
        prefs.edit().putInt("debug_tracking2_batch_size", 2).commit()
        collector.track("a", screen("list"))
        collector.track("a", user("delete"))
        awaitEvents { it["a"]?.size == 2 }
        // The last send time set in setUp is still within the interval, so the stub has received
        // nothing.
        assertEquals(0, sent("a").size())

        // A last send time of 0 means the interval has passed, so the next tracked event sends
        // everything stored.
        prefs.edit().putLong("tracking2_last_send_time", 0).commit()
        collector.track("a", user("star"))
        // An empty snapshot means every stored event was sent and removed from storage.
        awaitEvents { it.isEmpty() }
        val batches = sent("a")
        // The first batch holds the screen view and the delete event, the second holds only the
        // star event.
        assertEquals(listOf(2, 1), batches.map { it.size() })
        val star = batches[1][0]
        assertEquals("application/vnd.AppUserEvent-v1+json", star["type"].asText())
        assertEquals("star", star.at("/interactionInfo/actionType").asText())
        val client = star.at("/eventPayloadData/clientEventData")
        assertEquals(listOf("user_action", "mail", "star", "page"), listOf("eventType", "appArea", "contextCluster", "pageType").map { client[it].asText() })
        // clientTimestamp is in seconds and must be within a minute of now.
        assertTrue(abs(client["clientTimestamp"].asDouble() - System.currentTimeMillis() / 1000.0) < 60)
        assertEquals("de.web.mobile.android.mail", client["softwareName"].asText())
        // Sending updates the last send time, which starts the next interval.
        assertTrue(prefs.getLong("tracking2_last_send_time", 0) > 0)
    }

    @Test
    fun keepsTheMaxCountAndDropsExpiredEvents() {
        // Keeping at most two events applies across all accounts: after three events, a's oldest
        // one, the list screen view, is dropped.
        prefs.edit().putInt("debug_tracking2_max_events_count_to_store", 2).commit()
        collector.track("a", screen("list"))
        collector.track("a", user("one"))
        collector.track("b", screen("two"))
        val kept = awaitEvents { it["b"] != null && it.values.sumOf { events -> events.size } == 2 }
        assertEquals(listOf("one"), kept.contents("a"))

        // With a threshold of 0 minutes, the 5 ms pause is enough to make every stored event
        // expired before the next track.
        prefs.edit().putInt("debug_tracking2_expire_threshold_in_minutes", 0).commit()
        Thread.sleep(5)
        collector.track("a", user("fresh"))
        // Only the new event remains, and it is kept because the collector still has a's earlier
        // screen view, even though that event has expired from storage.
        assertEquals(listOf("fresh"), awaitEvents { it.size == 1 }.contents("a"))
    }

    @Test
    fun moduleAdapterAnswersFromTheTrackingConfiguration() = runBlocking {
        val adapter = component.tracking2Component.provideModuleAdapter()
        component.cocosConfigValues.values.edit().putInt("tracking2.sendIntervalInSeconds", 60).commit()
        prefs.edit().putInt("debug_tracking2_batch_size", 7).commit()
        // The cocos interval of 60 seconds is reported in milliseconds.
        assertEquals(60_000L, adapter.getSendIntervalInMillis())
        assertEquals(7, adapter.getBatchSize())
        // The base URL is the services base URL with "tracking2/events" appended.
        assertEquals(server.baseUrl() + "tracking2/events", adapter.tracking2BaseUrl)
        // Clearing FLAG_DEBUGGABLE makes the app count as a non-debug build, where the send
        // interval reads as 0.
        app.applicationInfo.flags = app.applicationInfo.flags and FLAG_DEBUGGABLE.inv()
        assertEquals(0L, adapter.getSendIntervalInMillis())
    }

    @Test
    fun olderTrackingCallsReachTheCollectorAsUserEvents() {
        val account = component.preferences.newAccount("a@example.com", 0)
        component.mailDatabase.mailDao().insertMails(Mail(id = 5, uid = "u5", accountId = account.id, folderId = 1))
        val tracker = component.tracker
        // Brain tracking stays off until tracking2 is enabled in cocos, so the first mail action
        // below is not stored.
        assertFalse(tracker.getTrackingAccountInfo(account.id)!!.trackingPermissions.isBrainTrackingAllowed)
        tracker.trackMailAction(MailTrackerSections.MAILLIST_DELETE, 1, setOf(5L), account.id, "source=tnt") // off: dropped

        component.cocosConfigValues.values.edit().putBoolean("tracking2.enabled", true).commit()
        assertTrue(tracker.getTrackingAccountInfo(account.id)!!.trackingPermissions.isBrainTrackingAllowed)
        // An unknown account id gives no tracking account info at all.
        assertNull(tracker.getTrackingAccountInfo(99))
        // Each older call stores a screen view followed by a user event, so the two calls give the
        // four events awaited below.
        tracker.trackMailAction(MailTrackerSections.MAILLIST_DELETE, 1, setOf(5L), account.id, "source=tnt")
        tracker.trackingPGAMail(5L, MailTrackerSections.PGA_MAILDETAIL)
        val events = awaitEvents { it[account.uuid]?.size == 4 }
        assertEquals(listOf("maillist", "MAILLIST_DELETE", "mailview", "PGA_MAILDETAIL"), events.contents(account.uuid))
        // Index 1 is the delete user event. Its component label is the string that was passed in
        // with the action.
        val delete = json.readTree(events[account.uuid]!![1].payload)["interactionInfo"]
        assertEquals("source=tnt", delete["componentLabel"].asText())

        // The interval is set to 0 and the last send time reset, so the next action sends all
        // stored events.
        prefs.edit().putLong("tracking2_last_send_time", 0).putInt("debug_tracking2_send_interval_in_seconds", 0).commit()
        tracker.trackMailAction(MailTrackerSections.MAILLIST_TOGGLE_STAR, 1, setOf(5L), account.id) // a screen view and a user event
        // Six events in total: the four stored above plus the star action's screen view and user
        // event.
        awaitEvents { it.isEmpty() && sent(account.uuid).sumOf { batch -> batch.size() } >= 6 }
        val ids = sent(account.uuid).flatMap { batch -> batch.map { it.at("/header/eventId").asText() } }
        // All six sent events have distinct event ids, so none was sent twice.
        assertEquals(listOf(6, 6), listOf(ids.size, ids.toSet().size))
        assertEquals(listOf(6), sent(account.uuid).map { it.size() }) // the action's screen view and user event go out together
    }
}
