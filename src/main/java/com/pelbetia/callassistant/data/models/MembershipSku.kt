/*
 * One purchasable membership option: id, version, title, price, currency, duration and display
 * hints such as badge text.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * priceCents counts integer minor units, so 1990 in CNY means 19.90; displayConfig holds untyped
 * key-value settings.
 */
data class MembershipSku(
    val id: Long,
    @SerializedName("sku_code")
    val skuCode: String? = null,
    val version: Int,
    val title: String,
    @SerializedName("price_cents")
    val priceCents: Int,
    val currency: String = "CNY",
    @SerializedName("duration_months")
    val durationMonths: Int? = null,
    @SerializedName("badge_text")
    val badgeText: String? = null,
    @SerializedName("daily_price_text")
    val dailyPriceText: String? = null,
    val highlight: Boolean = false,
    @SerializedName("display_config")
    val displayConfig: Map<String, Any>? = null
)
