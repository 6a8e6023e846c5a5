/*
 * Wraps a SpecificationData list with meta and an optional message; its Meta comes from the
 * uploadeRespinse package, not models.Meta.
 */
package io.calrerex.messenger.models.nft.specification

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.uploadeRespinse.Meta

data class SpecificationResponse(
    @SerializedName("data")
    val `data`: ArrayList<SpecificationData>,
    @SerializedName("meta")
    val meta: Meta,
    @SerializedName("message")
    val message: String?
)
