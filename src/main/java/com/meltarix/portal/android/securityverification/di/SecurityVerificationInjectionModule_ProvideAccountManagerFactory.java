/*
 * Supplies the AccountManager by asking the held SecurityVerificationInjectionModule on every
 * get(); nothing is cached here, and any reuse comes from the provider that wraps this factory.
 */
package com.meltarix.portal.android.securityverification.di;

import com.meltarix.portal.android.mail.account.manager.AccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecurityVerificationInjectionModule_ProvideAccountManagerFactory implements Factory<AccountManager> {
    private final SecurityVerificationInjectionModule module;

    public SecurityVerificationInjectionModule_ProvideAccountManagerFactory(SecurityVerificationInjectionModule module) {
        this.module = module;
    }

    public AccountManager get() {
        return provideAccountManager(this.module);
    }

    public static SecurityVerificationInjectionModule_ProvideAccountManagerFactory create(SecurityVerificationInjectionModule module) {
        return new SecurityVerificationInjectionModule_ProvideAccountManagerFactory(module);
    }

    public static AccountManager provideAccountManager(SecurityVerificationInjectionModule instance) {
        // If the module returns null, this throws a NullPointerException with the given message
        // instead of handing null to callers.
        return Preconditions.checkNotNull(instance.provideAccountManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
