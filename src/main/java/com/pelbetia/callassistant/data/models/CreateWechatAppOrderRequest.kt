/*
 * Request body for a WeChat app order on one SKU version.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only skuId and skuVersion are required; the agreement defaults to accepted and the platform to
 * "android".
 */
data class CreateWechatAppOrderRequest(
    @SerializedName("sku_id")
    val skuId: Long,
    @SerializedName("sku_version")
    val skuVersion: Int,
    @SerializedName("agreement_accepted")
    val agreementAccepted: Boolean = true,
    @SerializedName("client_platform")
    val clientPlatform: String = "android"
)
