/*
 * Holds one set of codes read by Gson, each property mapped from its snake_case JSON key and left
 * null when that key is absent.
 */
package io.calrerex.messenger.models.rapasdata

import com.google.gson.annotations.SerializedName

data class RapsaCodesData(
    @SerializedName("code")
    val code: String?,
    @SerializedName("issuer")
    val issuer: String?,
    @SerializedName("rahbari_id")
    val rahbari_id: String?,
    @SerializedName("financial_institute_id")
    val financial_institute_id: String?,
)
