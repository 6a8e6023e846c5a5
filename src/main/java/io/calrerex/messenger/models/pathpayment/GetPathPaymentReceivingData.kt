/*
 * Has the same shape as GetPathData: a mutable, nullable code and issuer pair read from JSON.
 */
package io.calrerex.messenger.models.pathpayment

import com.google.gson.annotations.SerializedName

data class GetPathPaymentReceivingData(
    @SerializedName("code")
    var code: String?,
    @SerializedName("issuer")
    var issuer: String?
)
