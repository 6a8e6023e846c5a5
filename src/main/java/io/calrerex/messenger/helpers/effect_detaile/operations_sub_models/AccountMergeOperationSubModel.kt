/*
 * Gson model of an account-merge operation record, where SerializedName maps each JSON key to its
 * field and the type value is forwarded to the OperationBaseObjResponse constructor; every field
 * but the type is nullable.
 */
package io.calrerex.messenger.helpers.effect_detaile.operations_sub_models

import com.google.gson.annotations.SerializedName

data class AccountMergeOperationSubModel(

    @field:SerializedName("source_account")
    val sourceAccount: String?,

    @field:SerializedName("type")
    val opType: String,

    @field:SerializedName("created_at")
    val created_at: String?,

    @field:SerializedName("transaction_hash")
    val transaction_hash: String?,

    @field:SerializedName("account")
    val account: String?,

    @field:SerializedName("into")
    val into: String?

) : OperationBaseObjResponse(opType)
