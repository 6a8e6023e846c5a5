/*
 * Wraps a GetShaparakData block with Meta and Message objects, matching the JSON keys "data",
 * "meta" and "message".
 */
package io.calrerex.messenger.models.shaparak

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class GetShaparakRequest(
    @SerializedName("data")
    val data: GetShaparakData?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
