/*
 * Three flags for one verification area. Because each is a nullable Boolean, a missing key reads
 * as null, not false.
 */
package io.calrerex.messenger.models.getKycStatus

import com.google.gson.annotations.SerializedName

data class KycStatus(
    @SerializedName("status")
    val status: Boolean?,
    @SerializedName("disable")
    val disable: Boolean?,
    @SerializedName("hide")
    val hide: Boolean?,
)
