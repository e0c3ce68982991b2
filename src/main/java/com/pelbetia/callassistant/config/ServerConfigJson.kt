package com.pelbetia.callassistant.config

/**
 * 服务器配置数据类
 */
data class ServerConfigJson(
    val environments: Map<String, EnvironmentConfig>,
    val current: String,
    val instructions: Map<String, String> = emptyMap()
)
