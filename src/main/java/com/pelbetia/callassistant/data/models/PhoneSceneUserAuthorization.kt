package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * 用户授权信息
 */
data class PhoneSceneUserAuthorization(
    // 是否全自动
    @SerializedName("full_auto_enabled")
    val fullAutoEnabled: Boolean = false
)
