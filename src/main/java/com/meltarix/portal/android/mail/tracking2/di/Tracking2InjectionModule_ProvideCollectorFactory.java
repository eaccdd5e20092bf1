/*
 * Wraps the module's provideCollector as a Factory: get() pulls a Storage and the enricher set
 * from their providers on every call and passes them to the module, and the static
 * provideCollector does the same for callers that already hold both values.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.Collector;
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher;
import com.meltarix.portal.android.mail.tracking2.internal.storage.Storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

public final class Tracking2InjectionModule_ProvideCollectorFactory implements Factory<Collector> {
  private final Tracking2InjectionModule module;

  private final Provider<Storage> storageProvider;

  private final Provider<Set<PayloadEnricher>> enricherSetProvider;

  public Tracking2InjectionModule_ProvideCollectorFactory(Tracking2InjectionModule module,
      Provider<Storage> storageProvider, Provider<Set<PayloadEnricher>> enricherSetProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
    this.enricherSetProvider = enricherSetProvider;
  }

  @Override
  public Collector get() {
    // Nothing is cached here; the component wraps this factory in DoubleCheck, so there it runs
    // once.
    return provideCollector(module, storageProvider.get(), enricherSetProvider.get());
  }

  public static Tracking2InjectionModule_ProvideCollectorFactory create(
      Tracking2InjectionModule module, Provider<Storage> storageProvider,
      Provider<Set<PayloadEnricher>> enricherSetProvider) {
    return new Tracking2InjectionModule_ProvideCollectorFactory(module, storageProvider, enricherSetProvider);
  }

  public static Collector provideCollector(Tracking2InjectionModule instance, Storage storage,
      Set<PayloadEnricher> enricherSet) {
    // A null Collector from the module fails at once with NullPointerException carrying this
    // message instead of reaching callers.
    return Preconditions.checkNotNull(instance.provideCollector(storage, enricherSet), "Cannot return null from a non-@Nullable @Provides method");
  }
}
