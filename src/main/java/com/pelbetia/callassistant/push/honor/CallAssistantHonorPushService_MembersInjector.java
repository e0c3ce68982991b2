/*
 * Fills the pushTokenRepository field of a CallAssistantHonorPushService: injectMembers pulls a
 * repository from the held provider and hands it to the static setter, which writes the field
 * directly, so that field must be reachable from this package.
 */
package com.pelbetia.callassistant.push.honor;

import repository.PushTokenRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallAssistantHonorPushService_MembersInjector implements MembersInjector<CallAssistantHonorPushService> {
  private final Provider<PushTokenRepository> pushTokenRepositoryProvider;

  public CallAssistantHonorPushService_MembersInjector(
      Provider<PushTokenRepository> pushTokenRepositoryProvider) {
    this.pushTokenRepositoryProvider = pushTokenRepositoryProvider;
  }

  public static MembersInjector<CallAssistantHonorPushService> create(
      Provider<PushTokenRepository> pushTokenRepositoryProvider) {
    return new CallAssistantHonorPushService_MembersInjector(pushTokenRepositoryProvider);
  }

  @Override
  public void injectMembers(CallAssistantHonorPushService instance) {
    // A new provider lookup happens on every injectMembers call.
    injectPushTokenRepository(instance, pushTokenRepositoryProvider.get());
  }

  public static void injectPushTokenRepository(CallAssistantHonorPushService instance,
      PushTokenRepository pushTokenRepository) {
    // Overwrites any value already in the field; a null repository is stored as given.
    instance.pushTokenRepository = pushTokenRepository;
  }
}
