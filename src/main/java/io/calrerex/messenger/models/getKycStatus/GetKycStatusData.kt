/*
 * Pairs a user's three identity strings with a separate KycStatus for each of the eight
 * verification areas in the response. Any area missing from the JSON comes back null.
 */
package io.calrerex.messenger.models.getKycStatus

import com.google.gson.annotations.SerializedName

data class GetKycStatusData(
    @SerializedName("calrerex_id")
    val calrerexId :String?,
    @SerializedName("mobile")
    val mobile :String?,
    @SerializedName("base_info")
    val baseInfo : KycStatus?,
    @SerializedName("refund")
    val refund : KycStatus?,
    @SerializedName("sejam")
    val sejam : KycStatus?,
    @SerializedName("skyc_pki")
    val skycpki : KycStatus?,
    @SerializedName("skyc")
    val skyc : KycStatus?,
    @SerializedName("cert")
    val cert : KycStatus?,
    @SerializedName("merchant")
    val merchant : KycStatus?,
    @SerializedName("national_id")
    val nationalId : String?,
    @SerializedName("coop")
    val coop : KycStatus?,

    )
