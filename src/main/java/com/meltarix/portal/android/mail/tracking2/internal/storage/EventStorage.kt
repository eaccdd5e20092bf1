package com.meltarix.portal.android.mail.tracking2.internal.storage

import android.os.Handler
import android.os.Looper
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider
import com.meltarix.portal.android.mail.tracking2.internal.mapper.toDto
import com.meltarix.portal.android.mail.tracking2.internal.model.Payload
import com.meltarix.portal.android.mail.tracking2.internal.scheduler.Scheduler
import com.meltarix.portal.android.mail.tracking2.internal.storage.entity.TrackingEventEntity
import dagger.Lazy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Room storage of the events. Writes run off the caller's thread, one at a time in call order.
 * After each store, expired events and those beyond the max count are dropped. The scheduler is
 * asked to send once the main thread's current task is done, so the events of one action go out
 * together.
 */
class EventStorage(
    private val dao: TrackingDao,
    backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val moduleAdapter: Tracking2ModuleAdapter,
    private val timeProvider: TimeProvider,
    private val scheduler: Lazy<Scheduler>
) : Storage {

    private val scope = CoroutineScope(SupervisorJob() + backgroundDispatcher.limitedParallelism(1))
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun store(accountUid: String, payload: Payload) {
        val json = payload.toDto()
        scope.launch {
            val now = timeProvider.getCurrentTimeMillis()
            dao.insert(TrackingEventEntity(accountUid = accountUid, payload = json, timeStored = now))
            dao.deleteStoredBefore(now - moduleAdapter.getExpireThresholdInMinutes() * 60_000L)
            dao.keepNewest(moduleAdapter.getMaxEventsCountToStore())
        }
        mainHandler.post { scope.launch { scheduler.get().schedule() } }
    }

    override fun flush(accountUid: String) {
        scope.launch { dao.deleteForAccount(accountUid) }
    }

    override fun getEventsPerAccount(): Flow<Map<String, List<TrackingEventEntity>>> =
        dao.getAll().map { events -> events.groupBy { it.accountUid } }

    fun delete(events: List<TrackingEventEntity>) = dao.delete(events)
}
