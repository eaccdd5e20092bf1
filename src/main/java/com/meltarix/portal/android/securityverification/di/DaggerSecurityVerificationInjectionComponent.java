/*
 * Wires the security-verification feature's objects from one SecurityVerificationInjectionModule
 * supplied through the Builder. Six module-backed providers are built once in initialize and
 * wrapped in SingleCheck, so each module-provided object (adapter, account manager, tracker, app
 * context, push subscriber, background dispatcher) is shared by everything this component builds.
 * Objects built in this class, such as the notification manager, the prompt checker and the
 * view-model factory, are created fresh on every request from those shared pieces. The path to a
 * usable component is builder(), then securityVerificationInjectionModule(...), then build(),
 * after which inject and the provide methods can be called.
 */
package com.meltarix.portal.android.securityverification.di;

import android.content.Context;

import com.meltarix.portal.android.mail.account.manager.AccountManager;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter;
import com.meltarix.portal.android.securityverification.notification.SecurityNotificationManager;
import com.meltarix.portal.android.securityverification.prompt.ClientConfirmationPromptChecker;
import com.meltarix.portal.android.securityverification.subscriber.SecurityPushSubscriber;
import com.meltarix.portal.android.securityverification.ui.ConfirmationProcessMetadataResponseProcessor;
import com.meltarix.portal.android.securityverification.ui.SecurityVerificationActivity;
import com.meltarix.portal.android.securityverification.ui.SecurityVerificationActivity_MembersInjector;
import com.meltarix.portal.android.securityverification.ui.SecurityVerificationViewModelFactory;

import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DaggerSecurityVerificationInjectionComponent implements SecurityVerificationInjectionComponent {
    /**
     * SingleCheck-wrapped providers: the first get() asks the module and later calls return that
     * same cached object.
     */
    private Provider<SecurityVerificationModuleAdapter> provideSecurityVerificationModuleAdapterProvider;
    private Provider<AccountManager> provideAccountManagerProvider;
    private Provider<Tracker> provideTrackerProvider;
    private Provider<Context> provideAppContextProvider;
    private Provider<SecurityPushSubscriber> provideSecurityPushSubscriberProvider;
    private Provider<CoroutineDispatcher> backgroundDispatcherProvider;

    /**
     * Reached only through Builder.build, which has already rejected a missing module, so
     * initialize always sees a non-null module.
     */
    private DaggerSecurityVerificationInjectionComponent(final Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A new manager on every call; only its three arguments are shared, cached instances.
     */
    private SecurityNotificationManager getSecurityNotificationManager() {
        return new SecurityNotificationManager(provideAppContextProvider.get(), provideAccountManagerProvider.get(), provideTrackerProvider.get());
    }

    /**
     * Rebuilt for each injection, together with a fresh notification manager, response processor
     * and prompt checker, while the adapter, account manager and tracker passed in are the shared
     * cached ones.
     */
    private SecurityVerificationViewModelFactory getSecurityVerificationViewModelFactory() {
        return new SecurityVerificationViewModelFactory(provideSecurityVerificationModuleAdapterProvider.get(), provideAccountManagerProvider.get(), provideTrackerProvider.get(), getSecurityNotificationManager(), new ConfirmationProcessMetadataResponseProcessor(), provideClientConfirmationPromptChecker());
    }

    /**
     * SingleCheck.provider does not call get(), so the module's provide methods are first invoked
     * lazily on first use, not during this setup.
     */
    private void initialize(final Builder builder) {
        this.provideSecurityVerificationModuleAdapterProvider = SingleCheck.provider(SecurityVerificationInjectionModule_ProvideSecurityVerificationModuleAdapterFactory.create(builder.securityVerificationInjectionModule));
        this.provideAccountManagerProvider = SingleCheck.provider(SecurityVerificationInjectionModule_ProvideAccountManagerFactory.create(builder.securityVerificationInjectionModule));
        this.provideTrackerProvider = SingleCheck.provider(SecurityVerificationInjectionModule_ProvideTrackerFactory.create(builder.securityVerificationInjectionModule));
        this.provideAppContextProvider = SingleCheck.provider(SecurityVerificationInjectionModule_ProvideAppContextFactory.create(builder.securityVerificationInjectionModule));
        this.provideSecurityPushSubscriberProvider = SingleCheck.provider(SecurityVerificationInjectionModule_ProvideSecurityPushSubscriberFactory.create(builder.securityVerificationInjectionModule));
        this.backgroundDispatcherProvider = SingleCheck.provider(SecurityVerificationInjectionModule_BackgroundDispatcherFactory.create(builder.securityVerificationInjectionModule));
    }

    /**
     * The activity's view-model factory is set here; it must be called before the activity uses
     * that field.
     */
    public void inject(final SecurityVerificationActivity activity) {
        injectSecurityVerificationActivity(activity);
    }

    public SecurityVerificationModuleAdapter provideSecurityModuleAdapter() {
        return this.provideSecurityVerificationModuleAdapterProvider.get();
    }

    public SecurityPushSubscriber provideSecurityPushSubscriber() {
        return this.provideSecurityPushSubscriberProvider.get();
    }

    /**
     * Not cached: each call yields a new checker, though its account manager, adapter and
     * dispatcher are the shared instances.
     */
    public ClientConfirmationPromptChecker provideClientConfirmationPromptChecker() {
        return new ClientConfirmationPromptChecker(provideAccountManagerProvider.get(), provideSecurityVerificationModuleAdapterProvider.get(), backgroundDispatcherProvider.get());
    }

    /**
     * Returns the same instance it was given, with its field now filled.
     */
    private SecurityVerificationActivity injectSecurityVerificationActivity(final SecurityVerificationActivity instance) {
        SecurityVerificationActivity_MembersInjector.injectViewModelFactory(instance, getSecurityVerificationViewModelFactory());
        return instance;
    }

    public static final class Builder {
        private SecurityVerificationInjectionModule securityVerificationInjectionModule;

        private Builder() {
        }

        public Builder securityVerificationInjectionModule(final SecurityVerificationInjectionModule module) {
            // A null module fails right away here rather than later at build().
            this.securityVerificationInjectionModule = Preconditions.checkNotNull(module);
            return this;
        }

        public SecurityVerificationInjectionComponent build() {
            // Throws if the module setter was never called, so a component cannot exist without a
            // module.
            Preconditions.checkBuilderRequirement(this.securityVerificationInjectionModule, SecurityVerificationInjectionModule.class);
            return new DaggerSecurityVerificationInjectionComponent(this);
        }
    }
}
