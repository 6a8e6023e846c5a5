/*
 * Gson envelope that wraps SejamData under data, with optional meta and message objects; every
 * field may be null.
 */
package io.calrerex.messenger.models.sejam

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class GetSejamRequest(
    @SerializedName("data")
    val data: SejamData?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
