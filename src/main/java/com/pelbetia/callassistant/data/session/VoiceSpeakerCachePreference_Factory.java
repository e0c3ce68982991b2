/*
 * Produces VoiceSpeakerCachePreference objects: each get call asks the held provider for a
 * PreferenceManager and passes it to newInstance, so the factory itself stores no preference and
 * shares nothing between results.
 */
package com.pelbetia.callassistant.data.session;

import preference.PreferenceManager;

import javax.inject.Provider;

public final class VoiceSpeakerCachePreference_Factory implements Provider<VoiceSpeakerCachePreference> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  public VoiceSpeakerCachePreference_Factory(
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public VoiceSpeakerCachePreference get() {
    // The provider is consulted afresh on every call rather than once at construction.
    return newInstance(preferenceManagerProvider.get());
  }

  public static VoiceSpeakerCachePreference_Factory create(
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new VoiceSpeakerCachePreference_Factory(preferenceManagerProvider);
  }

  /**
   * Static builder used by get, also usable when a PreferenceManager is supplied by hand.
   */
  public static VoiceSpeakerCachePreference newInstance(PreferenceManager preferenceManager) {
    return new VoiceSpeakerCachePreference(preferenceManager);
  }
}
