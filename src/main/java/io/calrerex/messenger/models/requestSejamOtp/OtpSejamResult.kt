/*
 * Gson envelope carrying a boolean data value, plus optional meta and message objects.
 */
package io.calrerex.messenger.models.requestSejamOtp

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class OtpSejamResult(
    @SerializedName("data")
    val data: Boolean,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
