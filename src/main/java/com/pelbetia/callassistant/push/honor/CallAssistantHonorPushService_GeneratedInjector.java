/*
 * Declares the entry point, installed in the service component, that the component implements;
 * Hilt_CallAssistantHonorPushService casts its component to this type and calls it to fill the
 * service's fields.
 */
package com.pelbetia.callassistant.push.honor;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CallAssistantHonorPushService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface CallAssistantHonorPushService_GeneratedInjector {
  void injectCallAssistantHonorPushService(
      CallAssistantHonorPushService callAssistantHonorPushService);
}
