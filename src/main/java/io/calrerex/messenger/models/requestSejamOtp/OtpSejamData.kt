/*
 * Gson-mapped holder for a single boolean read from the JSON key isSuccessful.
 */
package io.calrerex.messenger.models.requestSejamOtp

import com.google.gson.annotations.SerializedName

data class OtpSejamData(
    @SerializedName("isSuccessful")
    val isSuccessful: Boolean
)
