/*
 * Gson maps a JSON reply onto this class: an NftData payload, the shared Meta block and a message
 * that may be null.
 */
package io.calrerex.messenger.models.nft

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.uploadeRespinse.Meta

data class NftDataResponse (
    @SerializedName("data") val data: NftData,
    @SerializedName("meta") val meta: Meta,
    @SerializedName("message") val message: String?
)
