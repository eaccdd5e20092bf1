/*
 * Exposes MailListInjectionModule.provideMailDatabase() as a Factory, and get() delegates to the
 * static method. The component calls the static method each time it builds a MailListRepo, with
 * nothing cached here.
 */
package com.meltarix.portal.mail.maillist.di;

import com.meltarix.portal.android.database.room.MailDatabase;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class MailListInjectionModule_ProvideMailDatabaseFactory implements Factory<MailDatabase> {
  private final MailListInjectionModule module;

  public MailListInjectionModule_ProvideMailDatabaseFactory(MailListInjectionModule module) {
    this.module = module;
  }

  @Override
  public MailDatabase get() {
    return provideMailDatabase(module);
  }

  public static MailListInjectionModule_ProvideMailDatabaseFactory create(MailListInjectionModule module) {
    return new MailListInjectionModule_ProvideMailDatabaseFactory(module);
  }

  public static MailDatabase provideMailDatabase(MailListInjectionModule instance) {
    // A null from the module throws here instead of reaching MailListRepo.
    return Preconditions.checkNotNullFromProvides(instance.provideMailDatabase());
  }
}
