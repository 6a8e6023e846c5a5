/*
 * Envelope pairing InquiryData with an optional meta, where message is read as a plain string
 * rather than a Message object.
 */
package io.calrerex.messenger.models.inquiry

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class InquiryRequest(
    @SerializedName("data")
    val data: InquiryData,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
