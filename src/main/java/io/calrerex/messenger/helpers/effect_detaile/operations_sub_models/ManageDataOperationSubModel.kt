/*
 * Gson model of a manage-data operation record: shared operation fields plus name, value and
 * charged fee, with the type forwarded to the OperationBaseObjResponse constructor.
 */
package io.calrerex.messenger.helpers.effect_detaile.operations_sub_models

import com.google.gson.annotations.SerializedName

data class ManageDataOperationSubModel(

    @field:SerializedName("source_account")
    val sourceAccount: String?,

    @field:SerializedName("type")
    val opType: String,

    @field:SerializedName("created_at")
    val created_at: String?,

    @field:SerializedName("transaction_hash")
    val transaction_hash: String?,

    @field:SerializedName("name")
    val name: String?,

    @field:SerializedName("value")
    val value: String?,

    @field:SerializedName("fee_charged")
    val fee_charged: Int?

    ) : OperationBaseObjResponse(opType)
