/*
 * Gson model of a change-trust operation record, holding the shared operation fields plus asset,
 * limit, trustee, trustor and charged fee; the type string is forwarded to the
 * OperationBaseObjResponse constructor.
 */
package io.calrerex.messenger.helpers.effect_detaile.operations_sub_models

import com.google.gson.annotations.SerializedName

data class ChangeTrustOperationSubModel(

    @field:SerializedName("source_account")
    val sourceAccount: String?,

    @field:SerializedName("type")
    val opType: String,

    @field:SerializedName("created_at")
    val created_at: String?,

    @field:SerializedName("transaction_hash")
    val transaction_hash: String?,

    @field:SerializedName("asset_type")
    val asset_type: String?,

    @field:SerializedName("asset_code")
    val assetCode: String?,

    @field:SerializedName("asset_issuer")
    val assetIssuer: String?,

    @field:SerializedName("limit")
    val limit: String?,

    @field:SerializedName("trustee")
    val trustee: String?,

    @field:SerializedName("trustor")
    val trustor: String?,

    @field:SerializedName("fee_charged")
    val fee_charged: Int?


) : OperationBaseObjResponse(opType)
