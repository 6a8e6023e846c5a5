/*
 * Gson model for a reply whose data, meta and message blocks may each be absent, so every field is
 * nullable.
 */
package io.calrerex.messenger.models.hashtype

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class HashTypeResponse(
    @SerializedName("data")
    val data: IpfsHashTypeData?,

    @SerializedName("meta")
    val meta: Meta?,

    @SerializedName("message")
    val message: Message?
)
