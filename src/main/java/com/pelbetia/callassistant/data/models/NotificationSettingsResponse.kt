/*
 * Envelope holding one required NotificationSettings object under the key settings.
 */
package com.pelbetia.callassistant.data.models

data class NotificationSettingsResponse(val settings: NotificationSettings)
