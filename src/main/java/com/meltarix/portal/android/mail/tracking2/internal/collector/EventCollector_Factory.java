/*
 * Builds EventCollector instances from four providers: get() reads each provider once per call and
 * passes the values to newInstance, which calls the constructor directly. Nothing is cached, so
 * every get() yields a new EventCollector, while whether its dependencies are new depends on the
 * providers given to create.
 */
package com.meltarix.portal.android.mail.tracking2.internal.collector;

import com.meltarix.portal.android.mail.tracking2.PayloadBuilderProvider;
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher;
import com.meltarix.portal.android.mail.tracking2.internal.ScreenViewTracker;
import com.meltarix.portal.android.mail.tracking2.internal.storage.Storage;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

public final class EventCollector_Factory implements Factory<EventCollector> {
  private final Provider<ScreenViewTracker> screenViewTrackerProvider;

  private final Provider<Set<? extends PayloadEnricher>> enricherSetProvider;

  private final Provider<Storage> storageProvider;

  private final Provider<PayloadBuilderProvider> payloadBuilderProvider;

  public EventCollector_Factory(Provider<ScreenViewTracker> screenViewTrackerProvider,
      Provider<Set<? extends PayloadEnricher>> enricherSetProvider,
      Provider<Storage> storageProvider,
      Provider<PayloadBuilderProvider> payloadBuilderProvider) {
    this.screenViewTrackerProvider = screenViewTrackerProvider;
    this.enricherSetProvider = enricherSetProvider;
    this.storageProvider = storageProvider;
    this.payloadBuilderProvider = payloadBuilderProvider;
  }

  @Override
  public EventCollector get() {
    // Each provider's get() runs on every call, in the order screen tracker, enrichers, storage,
    // payload builder, so an unscoped provider supplies a fresh dependency to each EventCollector.
    return newInstance(screenViewTrackerProvider.get(), enricherSetProvider.get(), storageProvider.get(), payloadBuilderProvider.get());
  }

  public static EventCollector_Factory create(
      Provider<ScreenViewTracker> screenViewTrackerProvider,
      Provider<Set<? extends PayloadEnricher>> enricherSetProvider,
      Provider<Storage> storageProvider,
      Provider<PayloadBuilderProvider> payloadBuilderProvider) {
    return new EventCollector_Factory(screenViewTrackerProvider, enricherSetProvider, storageProvider, payloadBuilderProvider);
  }

  /**
   * The wildcard lets callers pass a Set<PayloadEnricher> or a set of a narrower enricher subtype
   * alike.
   */
  public static EventCollector newInstance(ScreenViewTracker screenViewTracker,
      Set<? extends PayloadEnricher> enricherSet, Storage storage,
      PayloadBuilderProvider payloadBuilderProvider) {
    return new EventCollector(screenViewTracker, enricherSet, storage, payloadBuilderProvider);
  }
}
