/*
 * Holds a Gson-mapped description of a phone number's scene: the recognition results, decision ID,
 * user authorization, engine recommendation and effective decision. The two recognition fields are
 * private, so callers read them only through sceneName.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * 查询手机号关联场景信息的响应数据
 */
data class PhoneSceneResponse(
    @SerializedName("phone")
    val phone: String, // 手机号
    @SerializedName("recognized_name")
    private val recognizedName: String? = null, // 识别名称
    @SerializedName("decision_id")
    val decisionId: String? = null, // 决策ID
    @SerializedName("recognized_marker_type")
    private val recognizedMarkerType: String? = null, // 识别到的标记类型
    @SerializedName("user_authorization")
    val userAuthorization: PhoneSceneUserAuthorization? = null, // 用户授权
    @SerializedName("engine_recommendation")
    val engineRecommendation: PhoneSceneEngineRecommendation? = null, // 守护引擎推荐结果
    @SerializedName("effective_decision")
    val effectiveDecision: EffectiveDecision? = null // 最终生效决策
) {
    /** 优先用识别名称，没有就用标记类型，都没有返回null */
    val sceneName: String?
        get() = when {
            // isNullOrBlank treats an empty or whitespace-only name as missing, so a name of "  "
            // falls through to the marker type.
            !recognizedName.isNullOrBlank() -> recognizedName
            // Reached only when the name is null or blank; a blank marker type also ends in null.
            !recognizedMarkerType.isNullOrBlank() -> recognizedMarkerType
            else -> null
        }
}
