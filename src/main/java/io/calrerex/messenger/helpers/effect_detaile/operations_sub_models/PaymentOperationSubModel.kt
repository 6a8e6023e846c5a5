/*
 * Holds one plain payment operation record read by Gson, with keys mapped by @SerializedName and
 * the type string passed to OperationBaseObjResponse as the shared operation kind.
 */
package io.calrerex.messenger.helpers.effect_detaile.operations_sub_models

import com.google.gson.annotations.SerializedName

/**
 * Amounts stay as strings while fee_charged is an Int, and nullable fields are left null when
 * their key is absent.
 */
data class PaymentOperationSubModel(
    @SerializedName("source_account") val sourceAccount: String?,
    @SerializedName("type") val opType: String,
    @SerializedName("created_at") val created_at: String?,
    @SerializedName("transaction_hash") val transaction_hash: String?,
    @SerializedName("asset_type") val asset_type: String?,
    @SerializedName("from") val from: String?,
    @SerializedName("to") val to: String?,
    @SerializedName("amount") val amount: String?,
    @SerializedName("fee_charged") val fee_charged: Int?
): OperationBaseObjResponse(opType)
