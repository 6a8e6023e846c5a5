/*
 * Gson model for the payload of a token response for Mpl, mapping each snake_case JSON key to a
 * Kotlin property.
 */
package io.calrerex.messenger.models.GetTokenForMpl

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable except display_direct_debit. That Boolean ends up false when the key is
 * missing, because Gson leaves unset primitive fields at their JVM default. price and unit_price
 * parse as Long, while order_id and direct_debit_status parse as Int.
 */
data class GetTokenMplData(
    @SerializedName("amount")
    val amount: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("contract")
    val contract: String?,
    @SerializedName("gateway")
    val gateway: String?,
    @SerializedName("price")
    val price: Long?,
    @SerializedName("redirect")
    val redirect: String?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("disclaimer")
    val disclaimer: String?,
    @SerializedName("unit_price")
    val unitPrice: Long?,
    @SerializedName("direct_debit_status")
    val directDebitStatus: Int?,
    @SerializedName("issuer")
    val issuer: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("order_id")
    val order_id: Int?,
    @SerializedName("recipient")
    val recipient: String?,
    @SerializedName("display_direct_debit")
    val display_direct_debit: Boolean,
    @SerializedName("hash")
    val hash: String?
)
