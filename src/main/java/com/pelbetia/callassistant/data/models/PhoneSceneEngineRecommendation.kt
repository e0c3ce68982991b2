package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * 守护引擎推荐结果
 */
data class PhoneSceneEngineRecommendation(
    // 原因码
    @SerializedName("reason_codes")
    val reasonCodes: List<String> = emptyList()
)
