/*
 * Notification preferences exchanged as JSON, with snake_case keys set by Gson annotations.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-arg constructor exists and any key absent from parsed
 * JSON keeps its default here. The app, SMS and important-only flags start off, and the other four
 * toggles start on.
 */
data class NotificationSettings(
    @SerializedName("app_notification_enabled")
    val appNotificationEnabled: Boolean = false,
    @SerializedName("sms_notification_enabled")
    val smsNotificationEnabled: Boolean = false,
    @SerializedName("call_end_sms_policy")
    val callEndSmsPolicy: String? = null,
    @SerializedName("important_sms_only_enabled")
    val importantSmsOnlyEnabled: Boolean = false,
    @SerializedName("important_info_sms_enabled")
    val importantInfoSmsEnabled: Boolean = true,
    @SerializedName("callback_sms_enabled")
    val callbackSmsEnabled: Boolean = true,
    @SerializedName("milestone_sms_enabled")
    val milestoneSmsEnabled: Boolean = true,
    @SerializedName("milestone_app_push_enabled")
    val milestoneAppPushEnabled: Boolean = true,
    @SerializedName("updated_at")
    val updatedAt: String? = null,
)
