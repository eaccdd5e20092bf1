/*
 * Builds the tracking object graph from one Tracking2InjectionModule: the Builder takes the
 * module, the constructor wires every provider once in initialize, and the three public accessors
 * then read from those providers. Most bindings are wrapped in DoubleCheck, so each yields one
 * cached instance for this component's lifetime. Network, Sender, the enricher set and the
 * EventStorage view are instead rebuilt or re-read on each get. Storage, the scheduler and Sender
 * depend on one another, so initialize hands out providers before their targets exist, and the
 * order of its assignments matters.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import android.content.Context;

import com.meltarix.portal.android.mail.tracking2.Collector;
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher;
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter;
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider;
import com.meltarix.portal.android.mail.tracking2.internal.network.Network;
import com.meltarix.portal.android.mail.tracking2.internal.network.Network_Factory;
import com.meltarix.portal.android.mail.tracking2.internal.scheduler.Scheduler;
import com.meltarix.portal.android.mail.tracking2.internal.sender.BatchConverter_Factory;
import com.meltarix.portal.android.mail.tracking2.internal.sender.Sender;
import com.meltarix.portal.android.mail.tracking2.internal.sender.Sender_Factory;
import com.meltarix.portal.android.mail.tracking2.internal.storage.EventStorage;
import com.meltarix.portal.android.mail.tracking2.internal.storage.Storage;
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDao;
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDatabase;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;
import dagger.internal.SetFactory;
import dagger.internal.SingleCheck;

import java.util.Set;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DaggerTracking2InjectionComponent implements Tracking2InjectionComponent {
  private Provider<Tracking2ModuleAdapter> getModuleAdapterProvider;

  private Provider<TrackingDao> provideTrackingDaoProvider;

  private Provider<TrackingDatabase> provideTrackingDatabaseProvider;

  /**
   * Assigned inline inside the database provider's arguments in initialize; SingleCheck caches the
   * first Context but does not lock, so racing first calls may invoke the module more than once.
   */
  private Provider<Context> provideAppContextProvider;

  private Provider<TimeProvider> provideTimeProvider;

  private Provider<CoroutineDispatcher> getBackgroundDispatcherProvider;

  private Provider<Scheduler> provideSchedulerProvider;

  private Provider<EventStorage> eventStorageProvider;

  private Provider<Network> networkProvider;

  private Provider<Sender> senderProvider;

  private Provider<Storage> provideStorageProvider;

  private Provider<PayloadEnricher> provideMobileDeviceInfoEnricherProvider;

  private Provider<PayloadEnricher> provideClientEventDataEnricherProvider;

  private Provider<Set<PayloadEnricher>> setOfPayloadEnricherProvider;

  private Provider<Collector> provideCollectorProvider;

  private DaggerTracking2InjectionComponent(Tracking2InjectionModule tracking2InjectionModuleParam) {
    initialize(tracking2InjectionModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Tracking2InjectionModule tracking2InjectionModuleParam) {
    // One cached adapter is shared by Network, Sender and provideModuleAdapter.
    this.getModuleAdapterProvider = DoubleCheck.provider(Tracking2InjectionModule_GetModuleAdapterFactory.create(tracking2InjectionModuleParam));
    this.provideTrackingDatabaseProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideTrackingDatabaseFactory.create(tracking2InjectionModuleParam, provideAppContextProvider = SingleCheck.provider(Tracking2InjectionModule_ProvideAppContextFactory.create(tracking2InjectionModuleParam))));
    this.provideTrackingDaoProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideTrackingDaoFactory.create(tracking2InjectionModuleParam, provideTrackingDatabaseProvider));
    this.provideTimeProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideTimeProviderFactory.create(tracking2InjectionModuleParam));
    this.getBackgroundDispatcherProvider = DoubleCheck.provider(Tracking2InjectionModule_GetBackgroundDispatcherFactory.create(tracking2InjectionModuleParam));
    // Placeholder that lets the Storage factory take the scheduler provider before the scheduler's
    // real factory exists; get() on it before setDelegate runs throws IllegalStateException.
    this.provideSchedulerProvider = new DelegateFactory<>();
    // Network and Sender are unscoped. The EventStorage that the scheduler and each Sender get is
    // the one Storage that the collector stores into, read once the graph is built.
    this.eventStorageProvider = () -> (EventStorage) provideStorageProvider.get();
    // Neither factory is wrapped in DoubleCheck, so nothing here caches a Network or Sender.
    this.networkProvider = Network_Factory.create(getModuleAdapterProvider, provideTimeProvider, getBackgroundDispatcherProvider);
    this.senderProvider = Sender_Factory.create(eventStorageProvider, networkProvider, getModuleAdapterProvider, BatchConverter_Factory.create());
    // This closes the cycle. The scheduler is cached through DoubleCheck, so the Storage and the
    // scheduler hold each other.
    DelegateFactory.setDelegate(provideSchedulerProvider, DoubleCheck.provider(Tracking2InjectionModule_ProvideSchedulerFactory.create(tracking2InjectionModuleParam, senderProvider, eventStorageProvider, provideTimeProvider)));
    // Must follow setDelegate and must run before any get(): the Storage factory keeps the
    // DelegateFactory object itself, and the eventStorageProvider lambda needs this field to be
    // non-null.
    this.provideStorageProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideStorageFactory.create(tracking2InjectionModuleParam, provideTrackingDaoProvider, provideTimeProvider, provideSchedulerProvider));
    this.provideMobileDeviceInfoEnricherProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideMobileDeviceInfoEnricherFactory.create(tracking2InjectionModuleParam));
    this.provideClientEventDataEnricherProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideClientEventDataEnricherFactory.create(tracking2InjectionModuleParam, provideTimeProvider));
    // One single-element provider per enricher and no collection providers; each get() builds a
    // new Set whose elements are the two cached enrichers.
    this.setOfPayloadEnricherProvider = SetFactory.<PayloadEnricher>builder(2, 0).addProvider(provideMobileDeviceInfoEnricherProvider).addProvider(provideClientEventDataEnricherProvider).build();
    this.provideCollectorProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideCollectorFactory.create(tracking2InjectionModuleParam, provideStorageProvider, setOfPayloadEnricherProvider));
  }

  @Override
  public Tracking2ModuleAdapter provideModuleAdapter() {
    return getModuleAdapterProvider.get();
  }

  @Override
  public Collector provideCollector() {
    // The first call builds the Collector from the cached Storage and a new enricher set, and
    // DoubleCheck returns that same Collector on every later call.
    return provideCollectorProvider.get();
  }

  @Override
  public Set<PayloadEnricher> getEnricherSet() {
    // Builds a fresh Set on each call from the same cached enrichers the collector's set holds, so
    // the contents match though the Set object differs.
    return SetBuilder.<PayloadEnricher>newSetBuilder(2).add(provideMobileDeviceInfoEnricherProvider.get()).add(provideClientEventDataEnricherProvider.get()).build();
  }

  public static final class Builder {
    private Tracking2InjectionModule tracking2InjectionModule;

    private Builder() {
    }

    public Builder tracking2InjectionModule(Tracking2InjectionModule tracking2InjectionModule) {
      // A null argument fails here with NullPointerException rather than later in build().
      this.tracking2InjectionModule = Preconditions.checkNotNull(tracking2InjectionModule);
      return this;
    }

    public Tracking2InjectionComponent build() {
      // Throws IllegalStateException naming Tracking2InjectionModule if the setter was never
      // called; the module is the only required input.
      Preconditions.checkBuilderRequirement(tracking2InjectionModule, Tracking2InjectionModule.class);
      return new DaggerTracking2InjectionComponent(tracking2InjectionModule);
    }
  }
}
