/*
 * Dagger factory that returns the adapter the module was built with on each get(), after a null
 * check.
 */
package com.meltarix.portal.android.securityverification.di;

import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds no cache of its own. The component wraps this factory in SingleCheck to share one
 * instance.
 */
public final class SecurityVerificationInjectionModule_ProvideSecurityVerificationModuleAdapterFactory implements Factory<SecurityVerificationModuleAdapter> {
    private final SecurityVerificationInjectionModule module;

    /**
     * Keeps the module whose method every get() calls.
     */
    public SecurityVerificationInjectionModule_ProvideSecurityVerificationModuleAdapterFactory(SecurityVerificationInjectionModule module) {
        this.module = module;
    }

    /**
     * The module hands back the same adapter object on every call, so each get() yields that one
     * instance.
     */
    public SecurityVerificationModuleAdapter get() {
        return provideSecurityVerificationModuleAdapter(this.module);
    }

    public static SecurityVerificationInjectionModule_ProvideSecurityVerificationModuleAdapterFactory create(SecurityVerificationInjectionModule module) {
        return new SecurityVerificationInjectionModule_ProvideSecurityVerificationModuleAdapterFactory(module);
    }

    /**
     * Static form, usable without a factory instance; a null result throws a NullPointerException
     * with the given message.
     */
    public static SecurityVerificationModuleAdapter provideSecurityVerificationModuleAdapter(SecurityVerificationInjectionModule instance) {
        return Preconditions.checkNotNull(instance.provideSecurityVerificationModuleAdapter(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
