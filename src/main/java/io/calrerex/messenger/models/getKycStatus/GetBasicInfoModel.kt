/*
 * Holds the "calrerex_id" and "mobile" strings, each of which may be null.
 */
package io.calrerex.messenger.models.getKycStatus

import com.google.gson.annotations.SerializedName

data class GetBasicInfoModel(
    @SerializedName("calrerex_id")
    val calrerexId : String?,
    @SerializedName("mobile")
    val mobile :String?
)
