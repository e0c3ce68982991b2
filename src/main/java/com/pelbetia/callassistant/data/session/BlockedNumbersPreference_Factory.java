/*
 * Supplies BlockedNumbersPreference objects to the dependency graph: get builds a new instance on
 * every call, using whatever PreferenceManager the held provider returns at that moment.
 */
package com.pelbetia.callassistant.data.session;

import preference.PreferenceManager;

import javax.inject.Provider;

public final class BlockedNumbersPreference_Factory implements Provider<BlockedNumbersPreference> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  public BlockedNumbersPreference_Factory(Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public BlockedNumbersPreference get() {
    // The PreferenceManager is fetched here, not in the constructor, so each built object gets the
    // provider's current result.
    return newInstance(preferenceManagerProvider.get());
  }

  public static BlockedNumbersPreference_Factory create(
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new BlockedNumbersPreference_Factory(preferenceManagerProvider);
  }

  /**
   * Static path for callers that already hold a PreferenceManager and want to skip the provider.
   */
  public static BlockedNumbersPreference newInstance(PreferenceManager preferenceManager) {
    return new BlockedNumbersPreference(preferenceManager);
  }
}
