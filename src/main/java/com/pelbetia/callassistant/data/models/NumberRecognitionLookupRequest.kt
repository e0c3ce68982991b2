/*
 * Request body for looking up a phone number, with renamed JSON keys.
 */
package com.pelbetia.callassistant.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only phone is required; the other fields default to 1 or empty strings.
 */
data class NumberRecognitionLookupRequest(
    @SerializedName("phone")
    val phone: String,
    @SerializedName("scenetype")
    val sceneType: Int = 1,
    @SerializedName("p2")
    val oaId: String = "",
    @SerializedName("p3")
    val appVersion: String = "",
    @SerializedName("p5")
    val deviceModel: String = "",
)
