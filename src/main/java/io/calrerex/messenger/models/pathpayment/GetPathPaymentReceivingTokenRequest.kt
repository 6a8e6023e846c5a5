/*
 * Wraps a nullable GetPathPaymentReceivingData list with nullable Meta and a Message object,
 * rather than the plain string message used elsewhere.
 */
package io.calrerex.messenger.models.pathpayment

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class GetPathPaymentReceivingTokenRequest (
    @SerializedName("data")
    val `data`: List<GetPathPaymentReceivingData>?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
