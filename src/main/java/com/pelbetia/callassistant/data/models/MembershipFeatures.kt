/*
 * Groups per-feature benefits, voice clone and call-end SMS; each defaults to null.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class MembershipFeatures(
    @SerializedName("voice_clone")
    val voiceClone: VoiceCloneBenefit? = null,
    @SerializedName("call_end_sms")
    val callEndSms: CallEndSmsBenefit? = null
)
