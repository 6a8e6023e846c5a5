/*
 * Holds an NFT certificate record that Gson decodes from JSON by the annotated keys. Every field
 * is nullable, so absent keys come through as null.
 */
package io.calrerex.messenger.models.nft

import com.google.gson.annotations.SerializedName

/**
 * Dates, hashes and codes are kept as unparsed strings. Unlike the auction price, analysis_price
 * is a String, so any arithmetic on it needs an explicit conversion.
 */
data class Certificate(
    @SerializedName("analysis_centre")
    val analysis_centre: String?,
    @SerializedName("analysis_date")
    val analysis_date: String?,
    @SerializedName("analysis_price")
    val analysis_price: String?,
    @SerializedName("analysis_tracking_code")
    val analysis_tracking_code: String?,
    @SerializedName("audition_hash")
    val audition_hash: String?,
    @SerializedName("certificate_hash")
    val certificate_hash: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("issuer")
    val issuer: String?,
    @SerializedName("property_received")
    val property_received: Boolean?,
    @SerializedName("issued_at")
    val issued_at: String?
)
