/*
 * Holds one path-payment operation record parsed from JSON by Gson. Each property is bound to its
 * JSON key through @SerializedName, and the type string is handed up to OperationBaseObjResponse
 * so callers can treat the record as a generic operation.
 */
package io.calrerex.messenger.helpers.effect_detaile.operations_sub_models

import com.google.gson.annotations.SerializedName

/**
 * Keys without a source_ prefix (asset_code, amount, destination_min, asset_type) describe the
 * receiving side, while the source_* keys describe the asset and amount spent; amounts are kept as
 * strings.
 */
data class PathPaymentSendOperationSubModel(
    @SerializedName("source_account") val sourceAccount: String?,
    @SerializedName("type") val opType: String,
    @SerializedName("created_at") val created_at: String?,
    @SerializedName("transaction_hash") val transaction_hash: String?,
    @SerializedName("from") val from: String?,
    @SerializedName("to") val to: String?,
    @SerializedName("fee_charged") val fee_charged: Int?,
    @SerializedName("asset_code") val receivingAssetCode: String?,
    @SerializedName("destination_min") val min_receiving: String?,
    @SerializedName("amount") val received_amount: String?,
    @SerializedName("source_asset_type") val sourceAssetType: String?,
    @SerializedName("source_amount") val sourceAssetAmount: String?,
    @SerializedName("source_asset_code") val sourceAssetCode: String?,
    @SerializedName("source_asset_issuer") val sourceAssetIssuer: String?,
    @SerializedName("asset_type") val assetType: String?
): OperationBaseObjResponse(opType)
