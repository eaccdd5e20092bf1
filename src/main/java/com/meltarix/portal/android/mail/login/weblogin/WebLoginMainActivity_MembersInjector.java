/*
 * Fills three fields of a WebLoginMainActivity from Dagger providers. The constructor or create
 * stores one provider per field. injectMembers then asks each provider for a value and passes it
 * to the matching static setter. The setters can also be called on their own to set a single
 * field.
 */
package com.meltarix.portal.android.mail.login.weblogin;

import com.meltarix.portal.android.lib.browser.CustomTabsLauncher;
import com.meltarix.portal.android.mail.login.LoginModuleAdapter;
import com.meltarix.portal.android.mail.login.LoginModulePreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebLoginMainActivity_MembersInjector implements MembersInjector<WebLoginMainActivity> {
  private final Provider<LoginModuleAdapter> loginModuleAdapterProvider;

  private final Provider<LoginModulePreferences> loginPreferencesProvider;

  private final Provider<CustomTabsLauncher> customTabsLauncherProvider;

  public WebLoginMainActivity_MembersInjector(
      Provider<LoginModuleAdapter> loginModuleAdapterProvider,
      Provider<LoginModulePreferences> loginPreferencesProvider,
      Provider<CustomTabsLauncher> customTabsLauncherProvider) {
    this.loginModuleAdapterProvider = loginModuleAdapterProvider;
    this.loginPreferencesProvider = loginPreferencesProvider;
    this.customTabsLauncherProvider = customTabsLauncherProvider;
  }

  /**
   * Static factory with the same effect as the constructor; it keeps the argument order adapter,
   * preferences, launcher.
   */
  public static MembersInjector<WebLoginMainActivity> create(
      Provider<LoginModuleAdapter> loginModuleAdapterProvider,
      Provider<LoginModulePreferences> loginPreferencesProvider,
      Provider<CustomTabsLauncher> customTabsLauncherProvider) {
    return new WebLoginMainActivity_MembersInjector(
        loginModuleAdapterProvider, loginPreferencesProvider, customTabsLauncherProvider);
  }

  @Override
  public void injectMembers(WebLoginMainActivity instance) {
    // get() is called again on every injection, so whether activities share an instance depends on
    // how each provider is scoped.
    injectLoginModuleAdapter(instance, loginModuleAdapterProvider.get());
    injectLoginPreferences(instance, loginPreferencesProvider.get());
    injectCustomTabsLauncher(instance, customTabsLauncherProvider.get());
  }

  public static void injectLoginModuleAdapter(
      WebLoginMainActivity instance, LoginModuleAdapter loginModuleAdapter) {
    // Assigns the field directly, so the activity's field must stay non-private for this
    // same-package class to compile.
    instance.loginModuleAdapter = loginModuleAdapter;
  }

  public static void injectLoginPreferences(
      WebLoginMainActivity instance, LoginModulePreferences loginPreferences) {
    instance.loginPreferences = loginPreferences;
  }

  public static void injectCustomTabsLauncher(
      WebLoginMainActivity instance, CustomTabsLauncher customTabsLauncher) {
    instance.customTabsLauncher = customTabsLauncher;
  }
}
