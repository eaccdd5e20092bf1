/*
 * Produces the tracking Storage from Tracking2InjectionModule's provideStorage with a TrackingDao,
 * a TimeProvider and a Scheduler. On each get, the DAO and TimeProvider are read from their
 * providers at once, while the Scheduler arrives wrapped in a Lazy.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider;
import com.meltarix.portal.android.mail.tracking2.internal.scheduler.Scheduler;
import com.meltarix.portal.android.mail.tracking2.internal.storage.Storage;
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDao;
import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class Tracking2InjectionModule_ProvideStorageFactory implements Factory<Storage> {
  private final Tracking2InjectionModule module;

  private final Provider<TrackingDao> daoProvider;

  private final Provider<TimeProvider> timeProviderProvider;

  private final Provider<Scheduler> schedulerProvider;

  public Tracking2InjectionModule_ProvideStorageFactory(Tracking2InjectionModule module, Provider<TrackingDao> daoProvider, Provider<TimeProvider> timeProviderProvider, Provider<Scheduler> schedulerProvider) {
    this.module = module;
    this.daoProvider = daoProvider;
    this.timeProviderProvider = timeProviderProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public Storage get() {
    // Creating the Storage does not itself call the scheduler provider. That call happens once,
    // when the Lazy is first read, and later reads return the same Scheduler.
    return provideStorage(module, daoProvider.get(), timeProviderProvider.get(), DoubleCheck.lazy(schedulerProvider));
  }

  public static Tracking2InjectionModule_ProvideStorageFactory create(Tracking2InjectionModule module, Provider<TrackingDao> daoProvider, Provider<TimeProvider> timeProviderProvider, Provider<Scheduler> schedulerProvider) {
    return new Tracking2InjectionModule_ProvideStorageFactory(module, daoProvider, timeProviderProvider, schedulerProvider);
  }

  public static Storage provideStorage(Tracking2InjectionModule instance, TrackingDao dao, TimeProvider timeProvider, Lazy<Scheduler> scheduler) {
    // Null from the module is rejected with the message given.
    return Preconditions.checkNotNull(instance.provideStorage(dao, timeProvider, scheduler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
