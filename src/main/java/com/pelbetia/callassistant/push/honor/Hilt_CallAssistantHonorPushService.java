/*
 * Base for the Honor push service that fills its dependencies before the service starts: onCreate
 * calls inject first, which gets the component from a lazily built ServiceComponentManager and
 * asks it to fill this instance's fields.
 */
package com.pelbetia.callassistant.push.honor;

import com.hihonor.push.sdk.HonorMessageService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_CallAssistantHonorPushService extends HonorMessageService implements
    GeneratedComponentManagerHolder {
  private final Object componentManagerLock = new Object();

  private volatile ServiceComponentManager componentManager;

  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // The volatile field lets the unlocked read see a fully built manager, and the second check
    // inside the lock stops two threads each creating one.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  public void inject() {
    // The flag makes repeated calls do nothing, so fields are filled at most once per instance.
    if (!injected) {
      injected = true;
      ((CallAssistantHonorPushService_GeneratedInjector) generatedComponent()).injectCallAssistantHonorPushService(UnsafeCasts.<CallAssistantHonorPushService>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
