/*
 * Wraps a nullable GetPathData list with nullable Meta and a Message object, matching the other
 * path-payment responses.
 */
package io.calrerex.messenger.models.pathpayment

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class GetPathRequest(

    @SerializedName("data")
    val data:List<GetPathData>?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
