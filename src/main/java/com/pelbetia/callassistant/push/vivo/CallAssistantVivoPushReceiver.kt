/*
 * Subclasses the vivo push message receiver without overrides, so all behaviour is inherited.
 */
package com.pelbetia.callassistant.push.vivo

import com.vivo.push.sdk.OpenClientPushMessageReceiver

class CallAssistantVivoPushReceiver : OpenClientPushMessageReceiver()
