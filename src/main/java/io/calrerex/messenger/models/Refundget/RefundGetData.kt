/*
 * Gson-mapped refund figures: each property binds to the snake_case JSON key in its
 * @SerializedName, and every field is nullable, so absent keys leave it null.
 */
package io.calrerex.messenger.models.Refundget

import com.google.gson.annotations.SerializedName

data class RefundGetData(
    @SerializedName("amount")
    val amount:Float?,
    @SerializedName("total_price")
    val totalPrice:Float?,
    @SerializedName("fee_price")
    val feePrice:Float?,
    @SerializedName("amount_price")
    val amountPrice:Float?,
    @SerializedName("asset_code")
    val assetCode:String?,
    @SerializedName("refund_destination")
    val refundDestination:String?,
    @SerializedName("desc_three")
    val descThree:String?
)
