/*
 * Gson envelope for a market response whose message is a plain String, not a Message object.
 */
package io.calrerex.messenger.models.GetMarketRequest

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class GetMarketRequest(
        @SerializedName("data") val data:GetMarketData?,
        @SerializedName("meta") val meta:Meta?,
        @SerializedName("message") val message:String?

)
