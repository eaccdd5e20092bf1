/*
 * Exposes MailListInjectionModule.provideInboxAdsRepo() as a Factory, and get() delegates to the
 * static method. The component calls the static method directly for each view model, so every call
 * reaches the module again.
 */
package com.meltarix.portal.mail.maillist.di;

import com.meltarix.portal.repository.InboxAdsRepository;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class MailListInjectionModule_ProvideInboxAdsRepoFactory implements Factory<InboxAdsRepository> {
  private final MailListInjectionModule module;

  public MailListInjectionModule_ProvideInboxAdsRepoFactory(MailListInjectionModule module) {
    this.module = module;
  }

  @Override
  public InboxAdsRepository get() {
    return provideInboxAdsRepo(module);
  }

  public static MailListInjectionModule_ProvideInboxAdsRepoFactory create(MailListInjectionModule module) {
    return new MailListInjectionModule_ProvideInboxAdsRepoFactory(module);
  }

  public static InboxAdsRepository provideInboxAdsRepo(MailListInjectionModule instance) {
    // A null from the module throws here instead of reaching the view model.
    return Preconditions.checkNotNullFromProvides(instance.provideInboxAdsRepo());
  }
}
