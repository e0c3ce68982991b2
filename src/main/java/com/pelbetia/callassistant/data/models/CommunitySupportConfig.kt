/*
 * Holds the community-support settings, mapping the join_group and wechat_group JSON keys to
 * nested configs.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Each part defaults to an empty config of its own type.
 */
data class CommunitySupportConfig(
    @SerializedName("join_group")
    val joinGroup: CommunityJoinGroupConfig = CommunityJoinGroupConfig(),
    @SerializedName("wechat_group")
    val wechatGroup: CommunityWechatGroupConfig = CommunityWechatGroupConfig()
)
