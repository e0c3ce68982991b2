/*
 * Holds the display name for a profile update; it may be null.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequest(
    @SerializedName("display_name") val displayName: String?
)
