/*
 * Wraps TokenInfoData with meta and message, each bound by Gson to its JSON key; only data is
 * declared non-nullable.
 */
package io.calrerex.messenger.models.tokenInfoRequest

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class TokenInfoRequest(
    @SerializedName("data")
    val data: TokenInfoData,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
