/*
 * Carries one signer's key, master and signer weights, and three threshold levels between JSON and
 * Kotlin through Gson.
 */
package io.calrerex.messenger.models.merchant

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key absent from the JSON is read as null.
 */
data class SignerModel(
    @SerializedName("key")
    var key: String?,
    @SerializedName("master_weight")
    var master_weight:Int?,
    @SerializedName("signer_weight")
    var signer_weight:Int?,
    @SerializedName("low_threshold")
    var low_threshold:Int?,
    @SerializedName("med_threshold")
    var med_threshold:Int?,
    @SerializedName("high_threshold")
    var high_threshold:Int?
)
