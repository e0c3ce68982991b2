/*
 * WeChat group entry: an on/off flag with optional image and page URLs.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Defaults to disabled, with both URLs null.
 */
data class CommunityWechatGroupConfig(
    val enabled: Boolean = false,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("page_url")
    val pageUrl: String? = null
)
