/*
 * Dagger factory that returns the module's tracker on each get(), after a null check.
 */
package com.meltarix.portal.android.securityverification.di;

import com.meltarix.portal.android.mail.tracking.Tracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds no cache of its own. The component wraps this factory in SingleCheck to share one
 * instance.
 */
public final class SecurityVerificationInjectionModule_ProvideTrackerFactory implements Factory<Tracker> {
    private final SecurityVerificationInjectionModule module;

    /**
     * Keeps the module whose method every get() calls.
     */
    public SecurityVerificationInjectionModule_ProvideTrackerFactory(SecurityVerificationInjectionModule module) {
        this.module = module;
    }

    /**
     * The module returns the tracker it was built with, so every call yields that same object.
     */
    public Tracker get() {
        return provideTracker(this.module);
    }

    public static SecurityVerificationInjectionModule_ProvideTrackerFactory create(SecurityVerificationInjectionModule module) {
        return new SecurityVerificationInjectionModule_ProvideTrackerFactory(module);
    }

    /**
     * Static form, usable without a factory instance; a null result throws a NullPointerException.
     */
    public static Tracker provideTracker(SecurityVerificationInjectionModule instance) {
        return Preconditions.checkNotNull(instance.provideTracker(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
