/*
 * Wraps MailListInjectionModule.provideCoroutineDispatcher() as a Factory. Both get() and the
 * static method call the module on every use, with no caching. The component passes create()'s
 * factory into a SingleCheck provider, which adds the caching.
 */
package com.meltarix.portal.mail.maillist.di;

import kotlinx.coroutines.CoroutineDispatcher;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class MailListInjectionModule_ProvideCoroutineDispatcherFactory implements Factory<CoroutineDispatcher> {
  private final MailListInjectionModule module;

  public MailListInjectionModule_ProvideCoroutineDispatcherFactory(MailListInjectionModule module) {
    this.module = module;
  }

  @Override
  public CoroutineDispatcher get() {
    return provideCoroutineDispatcher(module);
  }

  public static MailListInjectionModule_ProvideCoroutineDispatcherFactory create(MailListInjectionModule module) {
    return new MailListInjectionModule_ProvideCoroutineDispatcherFactory(module);
  }

  public static CoroutineDispatcher provideCoroutineDispatcher(MailListInjectionModule instance) {
    // Throws if the module returns null, so callers never receive a null dispatcher.
    return Preconditions.checkNotNullFromProvides(instance.provideCoroutineDispatcher());
  }
}
