/*
 * Holds WeChat app payment parameters; every field except signType is a required string.
 */
package com.pelbetia.callassistant.data.models

data class WechatAppPayParams(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val packageValue: String,
    val nonceStr: String,
    val timeStamp: String,
    val signType: String? = null,
    val sign: String
)
