/*
 * Gets the TrackingDao from Tracking2InjectionModule's provideTrackingDao, handing it whatever
 * TrackingDatabase the database provider returns at that moment. Nothing is resolved at
 * construction; each get reads the database provider first and then calls the module.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDao;
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class Tracking2InjectionModule_ProvideTrackingDaoFactory implements Factory<TrackingDao> {
  private final Tracking2InjectionModule module;

  private final Provider<TrackingDatabase> dbProvider;

  public Tracking2InjectionModule_ProvideTrackingDaoFactory(Tracking2InjectionModule module, Provider<TrackingDatabase> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public TrackingDao get() {
    return provideTrackingDao(module, dbProvider.get());
  }

  public static Tracking2InjectionModule_ProvideTrackingDaoFactory create(Tracking2InjectionModule module, Provider<TrackingDatabase> dbProvider) {
    return new Tracking2InjectionModule_ProvideTrackingDaoFactory(module, dbProvider);
  }

  public static TrackingDao provideTrackingDao(Tracking2InjectionModule instance, TrackingDatabase db) {
    // If the module yields null for the given database, the Preconditions check fails with the
    // message shown.
    return Preconditions.checkNotNull(instance.provideTrackingDao(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
