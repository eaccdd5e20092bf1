/*
 * Dagger factory that calls the module's provideSecurityPushSubscriber() on each get(), after a
 * null check.
 */
package com.meltarix.portal.android.securityverification.di;

import com.meltarix.portal.android.securityverification.subscriber.SecurityPushSubscriber;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds no cache of its own. The component wraps this factory in SingleCheck to share one
 * instance.
 */
public final class SecurityVerificationInjectionModule_ProvideSecurityPushSubscriberFactory implements Factory<SecurityPushSubscriber> {
    private final SecurityVerificationInjectionModule module;

    /**
     * Keeps the module whose method every get() calls.
     */
    public SecurityVerificationInjectionModule_ProvideSecurityPushSubscriberFactory(SecurityVerificationInjectionModule module) {
        this.module = module;
    }

    /**
     * Each call reaches the module again, which builds a new subscriber and notification manager
     * every time.
     */
    public SecurityPushSubscriber get() {
        return provideSecurityPushSubscriber(this.module);
    }

    public static SecurityVerificationInjectionModule_ProvideSecurityPushSubscriberFactory create(SecurityVerificationInjectionModule module) {
        return new SecurityVerificationInjectionModule_ProvideSecurityPushSubscriberFactory(module);
    }

    /**
     * Static form, usable without a factory instance; a null result throws a NullPointerException
     * with the given message.
     */
    public static SecurityPushSubscriber provideSecurityPushSubscriber(SecurityVerificationInjectionModule instance) {
        return Preconditions.checkNotNull(instance.provideSecurityPushSubscriber(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
