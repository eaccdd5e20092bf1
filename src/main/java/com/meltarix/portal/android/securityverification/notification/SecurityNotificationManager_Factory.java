/*
 * Builds a SecurityNotificationManager from three providers: a Context, an AccountManager and a
 * Tracker. Each get() pulls the current value from every provider and constructs a new manager, so
 * whether those arguments are shared depends only on the providers passed to create.
 */
package com.meltarix.portal.android.securityverification.notification;

import android.content.Context;

import com.meltarix.portal.android.mail.account.manager.AccountManager;
import com.meltarix.portal.android.mail.tracking.Tracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityNotificationManager_Factory implements Factory<SecurityNotificationManager> {
    private final Provider<Context> contextProvider;
    private final Provider<AccountManager> accountManagerProvider;
    private final Provider<Tracker> trackerProvider;

    public SecurityNotificationManager_Factory(Provider<Context> contextProvider,
            Provider<AccountManager> accountManagerProvider,
            Provider<Tracker> trackerProvider) {
        this.contextProvider = contextProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.trackerProvider = trackerProvider;
    }

    /**
     * Arguments are fetched in constructor order: context, account manager, then tracker.
     */
    public SecurityNotificationManager get() {
        return newInstance(contextProvider.get(), accountManagerProvider.get(), trackerProvider.get());
    }

    public static SecurityNotificationManager_Factory create(Provider<Context> contextProvider,
            Provider<AccountManager> accountManagerProvider,
            Provider<Tracker> trackerProvider) {
        return new SecurityNotificationManager_Factory(contextProvider, accountManagerProvider, trackerProvider);
    }

    /**
     * Lets callers build a manager directly from values they already hold, with no providers
     * involved.
     */
    public static SecurityNotificationManager newInstance(Context context,
            AccountManager accountManager,
            Tracker tracker) {

        return new SecurityNotificationManager(context, accountManager, tracker);
    }
}
