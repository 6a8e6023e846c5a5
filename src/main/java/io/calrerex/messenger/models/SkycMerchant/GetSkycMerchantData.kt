/*
 * Gson model of merchant details; the phone property reads the JSON key telephone, and every field
 * is nullable so missing keys stay null.
 */
package io.calrerex.messenger.models.SkycMerchant

import com.google.gson.annotations.SerializedName

data class GetSkycMerchantData(
    @SerializedName("name")
    val name:String?,
    @SerializedName("telephone")
    val phone:String?,
    @SerializedName("address")
    val address:String?,
    @SerializedName("description")
    val description:String?,
    @SerializedName("business_cert_number")
    val businessCertNumber:String?
)
