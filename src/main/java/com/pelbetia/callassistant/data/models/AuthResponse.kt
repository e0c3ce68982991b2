package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * 认证相关数据模型
 */
data class AuthResponse(
    @SerializedName("user_id") val userId: Int,
    val token: String,
    @SerializedName("token_expires_at") val tokenExpiresAt: Long,
    val user: User
)
