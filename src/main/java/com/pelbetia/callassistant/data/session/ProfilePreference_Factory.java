/*
 * Builds ProfilePreference objects on demand: get pulls a PreferenceManager from the stored
 * provider and forwards it to newInstance, which does the actual construction.
 */
package com.pelbetia.callassistant.data.session;

import preference.PreferenceManager;

import javax.inject.Provider;

public final class ProfilePreference_Factory implements Provider<ProfilePreference> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  public ProfilePreference_Factory(Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public ProfilePreference get() {
    // The manager is resolved lazily, once per get call, so nothing is fetched when the factory is
    // created.
    return newInstance(preferenceManagerProvider.get());
  }

  public static ProfilePreference_Factory create(
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new ProfilePreference_Factory(preferenceManagerProvider);
  }

  /**
   * Shared by get and by direct callers, so construction happens in one place.
   */
  public static ProfilePreference newInstance(PreferenceManager preferenceManager) {
    return new ProfilePreference(preferenceManager);
  }
}
