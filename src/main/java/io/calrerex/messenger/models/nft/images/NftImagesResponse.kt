/*
 * Gson fills this reply from JSON: data is an ArrayList of strings beside the shared Meta block.
 */
package io.calrerex.messenger.models.nft.images

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.uploadeRespinse.Meta

import java.util.ArrayList

/**
 * Unlike NftDataResponse, message is typed as non-null here.
 */
data class NftImagesResponse (
    @SerializedName("data") val data: ArrayList<String>,
    @SerializedName("meta") val meta: Meta,
    @SerializedName("message") val message: String
)
