/*
 * Gson model with a nullable message string and a nullable integer status.
 */
package io.calrerex.messenger.models.revokeCert

import com.google.gson.annotations.SerializedName

data class RevokeCertData(
    @SerializedName("message")
    val message: String?,
    @SerializedName("status")
    val status: Int?
)
