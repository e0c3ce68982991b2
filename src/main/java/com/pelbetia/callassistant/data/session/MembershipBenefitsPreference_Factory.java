/*
 * Hands out MembershipBenefitsPreference objects: the factory keeps only a PreferenceManager
 * provider, and each get call fetches one manager from it and wraps it in a freshly constructed
 * preference.
 */
package com.pelbetia.callassistant.data.session;

import preference.PreferenceManager;

import javax.inject.Provider;

public final class MembershipBenefitsPreference_Factory implements Provider<MembershipBenefitsPreference> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  public MembershipBenefitsPreference_Factory(
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public MembershipBenefitsPreference get() {
    // Two calls return two distinct objects; sharing between them happens only if the provider
    // returns the same manager twice.
    return newInstance(preferenceManagerProvider.get());
  }

  public static MembershipBenefitsPreference_Factory create(
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new MembershipBenefitsPreference_Factory(preferenceManagerProvider);
  }

  /**
   * Callable without a factory instance when the manager is already at hand.
   */
  public static MembershipBenefitsPreference newInstance(PreferenceManager preferenceManager) {
    return new MembershipBenefitsPreference(preferenceManager);
  }
}
