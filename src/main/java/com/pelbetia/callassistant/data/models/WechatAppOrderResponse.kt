/*
 * Pairs a payment order with the parameters needed to launch a WeChat app payment.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class WechatAppOrderResponse(
    val order: PaymentOrder,
    @SerializedName("wechat_app_pay")
    val wechatAppPay: WechatAppPayParams
)
