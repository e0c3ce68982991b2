/*
 * Carries notification settings as a JSON body whose keys come from the SerializedName
 * annotations, with both main switches always required.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class UpdateNotificationSettingsRequest(
    @SerializedName("app_notification_enabled") val appNotificationEnabled: Boolean,
    @SerializedName("sms_notification_enabled") val smsNotificationEnabled: Boolean,
    @SerializedName("call_end_sms_policy") val callEndSmsPolicy: String? = null,
    @SerializedName("important_sms_only_enabled") val importantSmsOnlyEnabled: Boolean? = null,
    @SerializedName("important_info_sms_enabled") val importantInfoSmsEnabled: Boolean? = null,
    @SerializedName("callback_sms_enabled") val callbackSmsEnabled: Boolean? = null,
    @SerializedName("milestone_sms_enabled") val milestoneSmsEnabled: Boolean? = null,
    @SerializedName("milestone_app_push_enabled") val milestoneAppPushEnabled: Boolean? = null
)
