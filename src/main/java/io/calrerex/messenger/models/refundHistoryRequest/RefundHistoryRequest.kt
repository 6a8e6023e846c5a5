/*
 * Envelope like the codes response but with read-only fields and a RefundHistoryData payload, all
 * three nullable when missing from the JSON.
 */
package io.calrerex.messenger.models.refundHistoryRequest

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class RefundHistoryRequest(
    @SerializedName("data")
    val data: RefundHistoryData?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
