/*
 * Builds a ClientConfirmationPromptChecker from providers of an AccountManager, the
 * SecurityVerificationModuleAdapter and a CoroutineDispatcher for background work. create only
 * stores the three providers, and nothing is asked of them until get() is called. Each get() then
 * reads all three providers and constructs a brand-new checker, so this factory itself caches
 * nothing. Any sharing of the account manager, adapter or dispatcher between checkers depends
 * entirely on the providers handed in.
 */
package com.meltarix.portal.android.securityverification.prompt;

import com.meltarix.portal.android.mail.account.manager.AccountManager;
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ClientConfirmationPromptChecker_Factory implements Factory<ClientConfirmationPromptChecker> {
    private final Provider<AccountManager> accountManagerProvider;
    private final Provider<SecurityVerificationModuleAdapter> moduleAdapterProvider;
    private final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

    public ClientConfirmationPromptChecker_Factory(Provider<AccountManager> accountManagerProvider,
            Provider<SecurityVerificationModuleAdapter> moduleAdapterProvider,
            Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
        this.accountManagerProvider = accountManagerProvider;
        this.moduleAdapterProvider = moduleAdapterProvider;
        this.backgroundDispatcherProvider = backgroundDispatcherProvider;
    }

    /**
     * Providers are read in the order the checker's constructor expects: account manager, module
     * adapter, then dispatcher.
     */
    public ClientConfirmationPromptChecker get() {
        return newInstance(accountManagerProvider.get(), moduleAdapterProvider.get(), backgroundDispatcherProvider.get());
    }

    public static ClientConfirmationPromptChecker_Factory create(Provider<AccountManager> accountManagerProvider,
            Provider<SecurityVerificationModuleAdapter> moduleAdapterProvider,
            Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
        return new ClientConfirmationPromptChecker_Factory(accountManagerProvider, moduleAdapterProvider, backgroundDispatcherProvider);
    }

    /**
     * Creates a checker directly from ready values; get() also goes through this method, so both
     * paths produce the same construction.
     */
    public static ClientConfirmationPromptChecker newInstance(AccountManager accountManager,
            SecurityVerificationModuleAdapter moduleAdapter,
            CoroutineDispatcher backgroundDispatcher) {

        return new ClientConfirmationPromptChecker(accountManager, moduleAdapter, backgroundDispatcher);
    }
}
