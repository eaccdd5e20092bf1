package com.meltarix.portal.android.mail.tracking2.internal.scheduler

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider
import com.meltarix.portal.android.mail.tracking2.internal.sender.Sender
import com.meltarix.portal.android.mail.tracking2.internal.storage.EventStorage
import dagger.Lazy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class Scheduler(
    private val sender: Sender,
    private val eventStorage: Lazy<EventStorage>,
    private val moduleAdapter: Tracking2ModuleAdapter,
    private val timeProvider: TimeProvider
) {

    private val mutex = Mutex()

    /**
     * Sends the stored events once the send interval has passed since the last tracking time. One
     * check and send at a time, so the next one sees the last tracking time and events left after it.
     */
    suspend fun schedule() = mutex.withLock {
        val sinceLastTracking = timeProvider.getCurrentTimeMillis() - moduleAdapter.getLastTrackingTime()
        if (sinceLastTracking >= moduleAdapter.getSendIntervalInMillis()) {
            sender.send(eventStorage.get().getEventsPerAccount().first())
        }
    }
}
