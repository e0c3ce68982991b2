package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * 支付单基础信息
 */
data class PaymentOrder(
    @SerializedName("order_no")
    val orderNo: String, // 商户方订单号
    val status: String? = null, // 支付单状态
    @SerializedName("trade_state")
    val tradeState: String? = null // 渠道方交易状态
)
