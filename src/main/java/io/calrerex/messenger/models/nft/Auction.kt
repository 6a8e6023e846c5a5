/*
 * Describes an NFT auction record that Gson builds from JSON, where each @SerializedName key
 * matches its property name. Every field is nullable, so a key missing from the JSON leaves null.
 */
package io.calrerex.messenger.models.nft

import com.google.gson.annotations.SerializedName

/**
 * Start and end times stay raw strings and are never parsed here. The price is a Double, so
 * amounts carry floating-point rounding.
 */
data class Auction(
    @SerializedName("auction_end_time")
    val auction_end_time: String?,
    @SerializedName("auction_price")
    val auction_price: Double?,
    @SerializedName("auction_start_time")
    val auction_start_time: String?,
    @SerializedName("auction_xdr")
    val auction_xdr: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("escrow")
    val escrow: String?,
    @SerializedName("escrow_received")
    val escrow_received: Boolean?,
    @SerializedName("first_is_winner")
    val first_is_winner: Boolean?,
    @SerializedName("issuer")
    val issuer: String?
)
