/*
 * Holds two hash strings Gson reads from JSON keys ipfs_hash and memo_hash.
 */
package io.calrerex.messenger.models.getmemoformerchant

import com.google.gson.annotations.SerializedName

data class GetMemoForMerchantData(
    @SerializedName("ipfs_hash")
    val ipfs_hash : String,
    @SerializedName("memo_hash")val memo_hash:String
)
