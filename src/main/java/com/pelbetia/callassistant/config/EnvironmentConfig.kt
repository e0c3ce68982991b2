package com.pelbetia.callassistant.config

/**
 * 环境配置数据类
 */
data class EnvironmentConfig(
    val baseUrl: String = "",
    val description: String = "",
    val timeout: Int = 30  // 超时时间
)
