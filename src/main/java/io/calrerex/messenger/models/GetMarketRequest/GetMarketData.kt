/*
 * Gson maps a market response's data object here; numeric and boolean fields use nullable boxed
 * types, so a missing key gives null rather than zero or false.
 */
package io.calrerex.messenger.models.GetMarketRequest

import com.google.gson.annotations.SerializedName

/**
 * irr arrives as a String, while both sale limits are Float.
 */
data class GetMarketData(
        @SerializedName("irr") val irr:String?,
        @SerializedName("sale_limit_max") val saleLimitMax: Float?,
        @SerializedName("sale_limit_min") val saleLimitMin: Float?,
        @SerializedName("divergence24h") val divergence24h: Float?,
        @SerializedName("disclaimer") val disclaimer:String?,
        @SerializedName("contract") val contract:String?,
        @SerializedName("gateway") val gateway:String?,
        @SerializedName("status") val status:Boolean?,
        @SerializedName("sale_address") val sale_address:String?,
        @SerializedName("terminal_id") val terminal_id:Int?
)
