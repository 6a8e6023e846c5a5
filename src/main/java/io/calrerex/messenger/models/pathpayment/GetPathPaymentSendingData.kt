/*
 * Has the same shape as the receiving data: a mutable, nullable code and issuer pair read from
 * JSON.
 */
package io.calrerex.messenger.models.pathpayment

import com.google.gson.annotations.SerializedName

data class GetPathPaymentSendingData(
    @SerializedName("code")
    var code: String?,
    @SerializedName("issuer")
    var issuer: String?
)
