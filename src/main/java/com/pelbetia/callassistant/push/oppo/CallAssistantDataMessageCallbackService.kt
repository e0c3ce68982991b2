/*
 * Subclasses the HeyTap data-message callback service without overrides, so all behaviour is
 * inherited.
 */
package com.pelbetia.callassistant.push.oppo

import com.heytap.msp.push.service.DataMessageCallbackService

class CallAssistantDataMessageCallbackService : DataMessageCallbackService()
