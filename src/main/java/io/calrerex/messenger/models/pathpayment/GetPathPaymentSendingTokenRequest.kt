/*
 * Wraps a nullable GetPathPaymentSendingData list with nullable Meta and a Message object; it
 * mirrors the receiving-token response field for field.
 */
package io.calrerex.messenger.models.pathpayment

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class GetPathPaymentSendingTokenRequest(
    @SerializedName("data")
    val data: List<GetPathPaymentSendingData>?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
