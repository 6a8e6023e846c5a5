/*
 * Maps one tracking-code entry from JSON, where SerializedName binds snake_case keys: layers fills
 * layerName, and the authenticator keys fill address, name and phone. created_at stays an unparsed
 * String.
 */
package io.calrerex.messenger.models.trackingCode

import com.google.gson.annotations.SerializedName

data class TrackingCodesResponseData(
    @SerializedName("authenticator_address")
    val address: String?,
    @SerializedName("authenticator_name")
    val name: String?,
    @SerializedName("authenticator_phone")
    val phone: String?,
    @SerializedName("layers")
    val layerName: List<String>?,
    @SerializedName("tracking_code")
    val trackingCode: String?,
    @SerializedName("created_at")
    val createdAt:String?
)
