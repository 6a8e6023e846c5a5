/*
 * Envelope mapping JSON keys data, meta and message to typed, nullable objects.
 */
package io.calrerex.messenger.models

import com.google.gson.annotations.SerializedName

data class AllAssetsMarketRequest(
    @SerializedName("data")
    val `data`: GetAllAssetsMarketData?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
