/*
 * Models one offer-management operation as Gson decodes it from JSON, binding each property to a
 * snake_case key through @SerializedName. Its type string is passed up to
 * OperationBaseObjResponse, so code holding only the base type can still branch on it.
 */
package io.calrerex.messenger.helpers.effect_detaile.operations_sub_models

import com.google.gson.annotations.SerializedName

/**
 * Amount and price stay as strings, while offer_id and fee_charged are read as Int.
 */
data class ManageOfferOperationSubModel(

    @SerializedName("source_account")
    val sourceAccount: String?,

    @SerializedName("type")
    val opType: String,

    @SerializedName("created_at")
    val created_at: String?,

    @SerializedName("transaction_hash")
    val transaction_hash: String?,

    @SerializedName("amount")
    val amount: String?,

    @SerializedName("price")
    val price: String?,

    @SerializedName("buying_asset_type")
    val buyingAssetType: String?,

    @SerializedName("buying_asset_code")
    val buyingAssetCode: String?,

    @SerializedName("buying_asset_issuer")
    val buyingAssetIssuer: String?,
    @SerializedName("selling_asset_type")
    val sellingAssetType: String?,

    @SerializedName("offer_id")
    val offerId: Int?,

    @SerializedName("price_r")
    val priceR: PriceR?,

    @SerializedName("fee_charged")
    val fee_charged: Int?,
) : OperationBaseObjResponse(opType) {
    /**
     * Nested object read from the price_r key, holding its integer n and d parts.
     */
    data class PriceR(
        @SerializedName("n")
        val n: Int,
        @SerializedName("d")
        val d: Int
    )
}
