/*
 * Builds MailListFragmentViewModel instances from one MailListInjectionModule. A caller gets a
 * Builder, passes the module and calls build(). The component then keeps the module and asks its
 * provide methods for each dependency. The module adapter and coroutine dispatcher are cached once
 * per component, while the mail database, repository and ads repository are requested anew for
 * every view model.
 */
package com.meltarix.portal.mail.maillist.di;

import com.meltarix.portal.mail.maillist.MailListModuleAdapter;
import com.meltarix.portal.mail.maillist.MailListRepo;
import com.meltarix.portal.mail.maillist.view.MailListFragmentViewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@DaggerGenerated
public final class DaggerMailListInjectionComponent {
  private DaggerMailListInjectionComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private MailListInjectionModule mailListInjectionModule;

    private Builder() {
    }

    public Builder mailListInjectionModule(MailListInjectionModule mailListInjectionModule) {
      this.mailListInjectionModule = Preconditions.checkNotNull(mailListInjectionModule);
      return this;
    }

    public MailListInjectionComponent build() {
      // build() throws unless mailListInjectionModule(...) was called first, so there is no
      // default module.
      Preconditions.checkBuilderRequirement(mailListInjectionModule, MailListInjectionModule.class);
      return new MailListInjectionComponentImpl(mailListInjectionModule);
    }
  }

  private static final class MailListInjectionComponentImpl implements MailListInjectionComponent {
    private final MailListInjectionModule mailListInjectionModule;

    private Provider<MailListModuleAdapter> provideModuleAdapterProvider;

    private Provider<CoroutineDispatcher> provideCoroutineDispatcherProvider;

    private MailListInjectionComponentImpl(MailListInjectionModule mailListInjectionModuleParam) {
      this.mailListInjectionModule = mailListInjectionModuleParam;
      initialize(mailListInjectionModuleParam);
    }

    private MailListRepo mailListRepo() {
      // Unscoped, so each call makes a new MailListRepo and asks the module for the database
      // again.
      return new MailListRepo(MailListInjectionModule_ProvideMailDatabaseFactory.provideMailDatabase(mailListInjectionModule));
    }

    private void initialize(final MailListInjectionModule mailListInjectionModuleParam) {
      // SingleCheck keeps the first value it gets, so every view model from this component shares
      // one adapter and one dispatcher.
      this.provideModuleAdapterProvider = SingleCheck.provider(MailListInjectionModule_ProvideModuleAdapterFactory.create(mailListInjectionModuleParam));
      this.provideCoroutineDispatcherProvider = SingleCheck.provider(MailListInjectionModule_ProvideCoroutineDispatcherFactory.create(mailListInjectionModuleParam));
    }

    @Override
    public MailListFragmentViewModel mailListFragmentViewModel() {
      // Each call returns a new view model. Its repo and ads repository are fresh module calls.
      return new MailListFragmentViewModel(mailListRepo(), provideModuleAdapterProvider.get(), provideCoroutineDispatcherProvider.get(), MailListInjectionModule_ProvideInboxAdsRepoFactory.provideInboxAdsRepo(mailListInjectionModule));
    }
  }
}
