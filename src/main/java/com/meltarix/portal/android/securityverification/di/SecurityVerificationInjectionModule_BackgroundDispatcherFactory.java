/*
 * Dagger factory that asks the module's backgroundDispatcher() for a value on each get() and
 * rejects a null result.
 */
package com.meltarix.portal.android.securityverification.di;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds no cache of its own. The component wraps this factory in SingleCheck to share one
 * instance.
 */
public final class SecurityVerificationInjectionModule_BackgroundDispatcherFactory implements Factory<CoroutineDispatcher> {
    private final SecurityVerificationInjectionModule module;

    /**
     * Keeps the module whose method every get() calls.
     */
    public SecurityVerificationInjectionModule_BackgroundDispatcherFactory(SecurityVerificationInjectionModule module) {
        this.module = module;
    }

    public CoroutineDispatcher get() {
        return backgroundDispatcher(this.module);
    }

    /**
     * A static wrapper over the constructor.
     */
    public static SecurityVerificationInjectionModule_BackgroundDispatcherFactory create(SecurityVerificationInjectionModule module) {
        return new SecurityVerificationInjectionModule_BackgroundDispatcherFactory(module);
    }

    /**
     * Static form, usable without a factory instance; Preconditions.checkNotNull throws a
     * NullPointerException with the given message if the module returns null.
     */
    public static CoroutineDispatcher backgroundDispatcher(SecurityVerificationInjectionModule instance) {
        return Preconditions.checkNotNull(instance.backgroundDispatcher(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
