/*
 * Wraps a Gson-parsed Boolean result with optional meta and message objects.
 */
package io.calrerex.messenger.models.getSejam

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class GetSejamResult(
    @SerializedName("data")
    val data:Boolean ,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?

)
