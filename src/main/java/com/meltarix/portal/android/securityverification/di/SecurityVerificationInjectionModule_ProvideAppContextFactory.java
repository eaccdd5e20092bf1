/*
 * Dagger factory that returns the module's provideAppContext() result on each get(), after a null
 * check.
 */
package com.meltarix.portal.android.securityverification.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds no cache of its own. The component wraps this factory in SingleCheck to share one
 * instance.
 */
public final class SecurityVerificationInjectionModule_ProvideAppContextFactory implements Factory<Context> {
    private final SecurityVerificationInjectionModule module;

    /**
     * Keeps the module whose method every get() calls.
     */
    public SecurityVerificationInjectionModule_ProvideAppContextFactory(SecurityVerificationInjectionModule module) {
        this.module = module;
    }

    public Context get() {
        return provideAppContext(this.module);
    }

    /**
     * A static wrapper over the constructor.
     */
    public static SecurityVerificationInjectionModule_ProvideAppContextFactory create(SecurityVerificationInjectionModule module) {
        return new SecurityVerificationInjectionModule_ProvideAppContextFactory(module);
    }

    /**
     * Static form, usable without a factory instance; checkNotNull throws a NullPointerException
     * with the given message on a null context.
     */
    public static Context provideAppContext(SecurityVerificationInjectionModule instance) {
        return Preconditions.checkNotNull(instance.provideAppContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
