/*
 * Gson envelope holding refund data beside Meta and Message objects; each stays null when its JSON
 * key is absent.
 */
package io.calrerex.messenger.models.Refundget

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

class RefundPostRequest(
    @SerializedName("data")
    val data: RefundGetData?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
