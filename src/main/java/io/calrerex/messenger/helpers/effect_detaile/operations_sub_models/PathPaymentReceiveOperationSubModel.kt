/*
 * Models one path-payment-receive operation as Gson decodes it from JSON, pairing the receiving
 * side's amount and asset with the source side's amount, asset and limit. Its type string is
 * passed up to OperationBaseObjResponse for callers that handle operations through the base type.
 */
package io.calrerex.messenger.helpers.effect_detaile.operations_sub_models

import com.google.gson.annotations.SerializedName

/**
 * Several properties are renamed from their JSON keys: amount becomes receivingAmount, asset_type
 * and asset_code become the receiving asset fields, and source_max becomes maxSendingAssetAmount.
 */
data class PathPaymentReceiveOperationSubModel(

    @SerializedName("source_account")
    val sourceAccount: String?,

    @SerializedName("type")
    val opType: String,

    @SerializedName("created_at")
    val created_at: String?,

    @SerializedName("transaction_hash")
    val transaction_hash: String?,

    @SerializedName("from")
    val from: String?,

    @SerializedName("to")
    val to: String?,

    @SerializedName("fee_charged")
    val fee_charged: Int?,

    @SerializedName("amount")
    val receivingAmount: String?,

    @SerializedName("source_amount")
    val sourceAmount: String?,

    @SerializedName("asset_type")
    val receivingAssetType: String?,

    @SerializedName("asset_code")
    val receivingAssetCode: String?,

    @SerializedName("source_asset_type")
    val sourceAssetType: String?,

    @SerializedName("source_max")
    val maxSendingAssetAmount: String?,

    @SerializedName("source_asset_code")
    val sourceAssetCode: String?,

    @SerializedName("source_asset_issuer")
    val sourceAssetIssuer: String?

) : OperationBaseObjResponse(opType)
