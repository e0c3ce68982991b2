/*
 * Creates SessionManager objects for injection: get resolves a PreferenceManager through the
 * stored provider and passes it to newInstance, producing a separate SessionManager on every call.
 */
package com.pelbetia.callassistant.data.session;

import preference.PreferenceManager;

import javax.inject.Provider;

public final class SessionManager_Factory implements Provider<SessionManager> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  public SessionManager_Factory(Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public SessionManager get() {
    // No caching happens in this factory, so any single-instance behaviour must come from whoever
    // wraps it.
    return newInstance(preferenceManagerProvider.get());
  }

  public static SessionManager_Factory create(
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new SessionManager_Factory(preferenceManagerProvider);
  }

  public static SessionManager newInstance(PreferenceManager preferenceManager) {
    return new SessionManager(preferenceManager);
  }
}
