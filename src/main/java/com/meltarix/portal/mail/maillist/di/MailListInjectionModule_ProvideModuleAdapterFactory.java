/*
 * Wraps MailListInjectionModule.provideModuleAdapter() as a Factory whose get() asks the module on
 * each call. The component creates it once through create() and wraps it in SingleCheck, so the
 * adapter is shared per component.
 */
package com.meltarix.portal.mail.maillist.di;

import com.meltarix.portal.mail.maillist.MailListModuleAdapter;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class MailListInjectionModule_ProvideModuleAdapterFactory implements Factory<MailListModuleAdapter> {
  private final MailListInjectionModule module;

  public MailListInjectionModule_ProvideModuleAdapterFactory(MailListInjectionModule module) {
    this.module = module;
  }

  @Override
  public MailListModuleAdapter get() {
    return provideModuleAdapter(module);
  }

  public static MailListInjectionModule_ProvideModuleAdapterFactory create(MailListInjectionModule module) {
    return new MailListInjectionModule_ProvideModuleAdapterFactory(module);
  }

  public static MailListModuleAdapter provideModuleAdapter(MailListInjectionModule instance) {
    // A null adapter from the module throws here.
    return Preconditions.checkNotNullFromProvides(instance.provideModuleAdapter());
  }
}
