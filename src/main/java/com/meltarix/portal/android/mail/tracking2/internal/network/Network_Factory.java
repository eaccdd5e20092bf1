/*
 * Dagger factory for Network: it holds one provider per constructor argument, and each get()
 * resolves all three and builds a new Network.
 */
package com.meltarix.portal.android.mail.tracking2.internal.network;

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter;
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class Network_Factory implements Factory<Network> {
  private final Provider<Tracking2ModuleAdapter> moduleAdapterProvider;

  private final Provider<TimeProvider> timeProvider;

  private final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  /**
   * Only stores the providers; no dependency is resolved until get() runs.
   */
  public Network_Factory(Provider<Tracking2ModuleAdapter> moduleAdapterProvider,
      Provider<TimeProvider> timeProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    this.moduleAdapterProvider = moduleAdapterProvider;
    this.timeProvider = timeProvider;
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
  }

  @Override
  public Network get() {
    // Each call asks every provider again, in constructor order, so whether an argument is shared
    // depends on how its provider is bound.
    return newInstance(moduleAdapterProvider.get(), timeProvider.get(), backgroundDispatcherProvider.get());
  }

  /**
   * A static wrapper over the constructor.
   */
  public static Network_Factory create(Provider<Tracking2ModuleAdapter> moduleAdapterProvider,
      Provider<TimeProvider> timeProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    return new Network_Factory(moduleAdapterProvider, timeProvider, backgroundDispatcherProvider);
  }

  /**
   * Skips the providers and passes ready instances straight to Network's constructor.
   */
  public static Network newInstance(Tracking2ModuleAdapter moduleAdapter, TimeProvider timeProvider,
      CoroutineDispatcher backgroundDispatcher) {
    return new Network(moduleAdapter, timeProvider, backgroundDispatcher);
  }
}
