/*
 * Fills the package-private dependency fields of an ActionModeMenuActions instance for Dagger. A
 * component calls create with one Provider per dependency. injectMembers then calls get on each
 * provider and hands the value to a public static inject method, which writes one field. The
 * static methods hold no state, so a component may also call them directly with a value it already
 * has. Nothing here checks the instance or the values, and the class keeps no state besides its
 * eight providers, which it never reassigns.
 */
package com.meltarix.portal.ui.maillist.view;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.database.repositories.MailRepository;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.ui.maillist.MailComposeStarter;
import com.meltarix.portal.ui.maillist.MailListActionProvider;
import com.meltarix.portal.ui.search.SearchRepo;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

/**
 * Assigns ActionModeMenuActions' package-private @Inject fields, so this class stays in its package.
 */
@DaggerGenerated
public final class ActionModeMenuActions_MembersInjector implements MembersInjector<ActionModeMenuActions> {
  /**
   * Providers are kept instead of values, so each injectMembers call asks for its dependency at
   * that moment; whether get returns a shared or a new object depends on the binding's scope, not
   * on this class.
   */
  private final Provider<MailListActionProvider> mailListActionProviderProvider;

  private final Provider<MailModuleTracker> trackerHelperProvider;

  private final Provider<SearchRepo> searchRepoProvider;

  private final Provider<MailComposeStarter> mailComposeStarterProvider;

  private final Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<MailRepository> mailRepositoryProvider;

  /**
   * The eight parameters have eight different Provider types, so a mix-up in their order fails to
   * compile rather than filling the wrong field.
   */
  public ActionModeMenuActions_MembersInjector(
      Provider<MailListActionProvider> mailListActionProviderProvider,
      Provider<MailModuleTracker> trackerHelperProvider,
      Provider<SearchRepo> searchRepoProvider,
      Provider<MailComposeStarter> mailComposeStarterProvider,
      Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<Context> contextProvider,
      Provider<MailRepository> mailRepositoryProvider) {
    this.mailListActionProviderProvider = mailListActionProviderProvider;
    this.trackerHelperProvider = trackerHelperProvider;
    this.searchRepoProvider = searchRepoProvider;
    this.mailComposeStarterProvider = mailComposeStarterProvider;
    this.persistentCommandEnqueuerProvider = persistentCommandEnqueuerProvider;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
    this.mailRepositoryProvider = mailRepositoryProvider;
  }

  /**
   * The factory the component calls; it adds nothing to the constructor and keeps no cache, so
   * each call gives a new injector over the same providers.
   */
  public static MembersInjector<ActionModeMenuActions> create(
      Provider<MailListActionProvider> mailListActionProviderProvider,
      Provider<MailModuleTracker> trackerHelperProvider,
      Provider<SearchRepo> searchRepoProvider,
      Provider<MailComposeStarter> mailComposeStarterProvider,
      Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<Context> contextProvider,
      Provider<MailRepository> mailRepositoryProvider) {
    return new ActionModeMenuActions_MembersInjector(
        mailListActionProviderProvider, trackerHelperProvider, searchRepoProvider, mailComposeStarterProvider, persistentCommandEnqueuerProvider, preferencesProvider, contextProvider, mailRepositoryProvider);
  }

  @Override
  public void injectMembers(ActionModeMenuActions instance) {
    // Fields are filled in this fixed order, and each get runs just before its assignment. If a
    // provider throws, the fields before it stay set and the ones after it keep their old values,
    // so the instance can be left half injected.
    injectMailListActionProvider(instance, mailListActionProviderProvider.get());
    injectTrackerHelper(instance, trackerHelperProvider.get());
    injectSearchRepo(instance, searchRepoProvider.get());
    injectMailComposeStarter(instance, mailComposeStarterProvider.get());
    injectPersistentCommandEnqueuer(instance, persistentCommandEnqueuerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectContext(instance, contextProvider.get());
    injectMailRepository(instance, mailRepositoryProvider.get());
  }

  /**
   * Writes the field directly with no null check: a null value is stored as is, and a second call
   * replaces the earlier value.
   */
  public static void injectMailListActionProvider(ActionModeMenuActions instance, MailListActionProvider mailListActionProvider) {
    instance.mailListActionProvider = mailListActionProvider;
  }

  public static void injectTrackerHelper(ActionModeMenuActions instance, MailModuleTracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }

  public static void injectSearchRepo(ActionModeMenuActions instance, SearchRepo searchRepo) {
    instance.searchRepo = searchRepo;
  }

  public static void injectMailComposeStarter(ActionModeMenuActions instance, MailComposeStarter mailComposeStarter) {
    instance.mailComposeStarter = mailComposeStarter;
  }

  public static void injectPersistentCommandEnqueuer(ActionModeMenuActions instance, PersistentCommandEnqueuer persistentCommandEnqueuer) {
    instance.persistentCommandEnqueuer = persistentCommandEnqueuer;
  }

  public static void injectPreferences(ActionModeMenuActions instance, Preferences preferences) {
    instance.preferences = preferences;
  }

  /**
   * Stores whatever Context the component's binding yields; nothing here narrows it to the
   * application or to an activity.
   */
  public static void injectContext(ActionModeMenuActions instance, Context context) {
    instance.context = context;
  }

  public static void injectMailRepository(ActionModeMenuActions instance, MailRepository mailRepository) {
    instance.mailRepository = mailRepository;
  }
}
