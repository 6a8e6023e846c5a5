/*
 * Gson envelope pairing RefundPostFirstData with Meta and a message, shaped like
 * RefundFinalRequest; every field may be null.
 */
package io.calrerex.messenger.models.refundpost1

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class RefundPostFirstRequest(
    @SerializedName("data") val data: RefundPostFirstData?,
    @SerializedName("meta") val meta: Meta?,
    @SerializedName("message") val message: String?
)
