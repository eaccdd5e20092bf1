/*
 * Builds the Dagger graph for tracking from an application context and a host-supplied adapter.
 * The collector gets a screen-view tracker, the set of contributed payload enrichers and the
 * storage. Storage and scheduler hold each other through lazy handles, and the scheduler also gets
 * the sender, adapter and clock. Scoped bindings give one database, dispatcher and clock per
 * component of that scope.
 */
package com.meltarix.portal.android.mail.tracking2.di

import android.content.Context
import androidx.room.Room
import com.meltarix.portal.android.mail.tracking2.Collector
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.Tracking2Scope
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider
import com.meltarix.portal.android.mail.tracking2.internal.ScreenViewTracker
import com.meltarix.portal.android.mail.tracking2.internal.collector.EventCollector
import com.meltarix.portal.android.mail.tracking2.internal.enricher.ClientEventDataEnricher
import com.meltarix.portal.android.mail.tracking2.internal.enricher.MobileDeviceInfoEnricher
import com.meltarix.portal.android.mail.tracking2.internal.scheduler.Scheduler
import com.meltarix.portal.android.mail.tracking2.internal.sender.Sender
import com.meltarix.portal.android.mail.tracking2.internal.storage.EventStorage
import com.meltarix.portal.android.mail.tracking2.internal.storage.Storage
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDao
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDatabase
import dagger.Module
import dagger.Provides
import dagger.Reusable
import dagger.multibindings.IntoSet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Constructor arguments make this module stateful, so the component builder must be handed an
 * instance instead of creating one itself.
 */
@Module
class Tracking2InjectionModule(
    private val appContext: Context,
    private val moduleAdapter: Tracking2ModuleAdapter
) {

    @Provides
    @Reusable
    fun provideAppContext(): Context {
        return appContext
    }

    @Provides
    @Tracking2Scope
    fun getModuleAdapter(): Tracking2ModuleAdapter {
        return moduleAdapter
    }

    /**
     * Injected as the background dispatcher; IO suits blocking database and network work.
     */
    @Provides
    @Tracking2Scope
    fun getBackgroundDispatcher(): CoroutineDispatcher {
        return Dispatchers.IO
    }

    @Provides
    @Tracking2Scope
    fun provideTimeProvider(): TimeProvider {
        return TimeProvider()
    }

    @Provides
    @Tracking2Scope
    @IntoSet
    fun provideMobileDeviceInfoEnricher(): PayloadEnricher {
        return MobileDeviceInfoEnricher()
    }

    @Provides
    @Tracking2Scope
    @IntoSet
    fun provideClientEventDataEnricher(timeProvider: TimeProvider): PayloadEnricher {
        return ClientEventDataEnricher(moduleAdapter, timeProvider)
    }

    /**
     * Room applies ALL_MIGRATIONS when an older tracking.db is upgraded; a schema version with no
     * migration path makes opening the database fail.
     */
    @Provides
    @Tracking2Scope
    fun provideTrackingDatabase(context: Context): TrackingDatabase {
        return Room.databaseBuilder(
            context,
            TrackingDatabase::class.java,
            "tracking.db"
        ).addMigrations(*TrackingDatabase.ALL_MIGRATIONS).build()
    }

    @Provides
    @Tracking2Scope
    fun provideTrackingDao(db: TrackingDatabase): TrackingDao {
        return db.trackingDao()
    }

    /**
     * Scheduler arrives as dagger.Lazy, and the scheduler receives EventStorage the same way, so
     * neither has to be built while the other is being constructed.
     */
    @Provides
    @Tracking2Scope
    fun provideStorage(
        dao: TrackingDao,
        timeProvider: TimeProvider,
        scheduler: dagger.Lazy<Scheduler>
    ): Storage {
        return EventStorage(dao, moduleAdapter = moduleAdapter, timeProvider = timeProvider, scheduler = scheduler)
    }

    @Provides
    @Tracking2Scope
    fun provideScheduler(
        sender: Sender,
        eventStorage: dagger.Lazy<EventStorage>,
        timeProvider: TimeProvider
    ): Scheduler {
        return Scheduler(sender, eventStorage, moduleAdapter, timeProvider)
    }

    /**
     * A fresh ScreenViewTracker is created here, so the single scoped collector is its only
     * holder.
     */
    @Provides
    @Tracking2Scope
    fun provideCollector(
        storage: Storage,
        enricherSet: MutableSet<@JvmSuppressWildcards PayloadEnricher>
    ): Collector {
        return EventCollector(ScreenViewTracker(), enricherSet, storage)
    }
}
