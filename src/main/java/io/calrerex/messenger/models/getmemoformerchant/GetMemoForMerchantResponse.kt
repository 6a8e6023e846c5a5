/*
 * Gson maps the JSON keys data, meta and message onto these three fields; Meta comes from
 * uploadeRespinse.
 */
package io.calrerex.messenger.models.getmemoformerchant

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.uploadeRespinse.Meta

data class GetMemoForMerchantResponse(
    @SerializedName("data")
    val data : GetMemoForMerchantData,
    @SerializedName("meta")
    val meta : Meta,
    @SerializedName("message")
    val message : String
)
