/*
 * Dagger member injector for the confirmation activity. create wraps a provider of the view model
 * factory. Each injectMembers call asks that provider for a factory and writes it into the
 * activity through the static injectViewModelFactory, which can also be called directly with a
 * factory already at hand.
 */
package com.meltarix.portal.android.securityverification.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns the activity's field directly, so the field must stay non-private and this class must
 * stay in the activity's package.
 */
public final class SecurityVerificationActivity_MembersInjector implements MembersInjector<SecurityVerificationActivity> {
  /**
   * This provider is queried again on every injectMembers call, so whether activities share one
   * factory depends on the provider passed in.
   */
  private final Provider<SecurityVerificationViewModelFactory> viewModelFactoryProvider;

  public SecurityVerificationActivity_MembersInjector(
      Provider<SecurityVerificationViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SecurityVerificationActivity> create(
      Provider<SecurityVerificationViewModelFactory> viewModelFactoryProvider) {
    return new SecurityVerificationActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SecurityVerificationActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      SecurityVerificationActivity instance, SecurityVerificationViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
