/*
 * Wraps a refund-list response: the "data" array maps to GetRefundData items, alongside optional
 * meta and message.
 */
package io.calrerex.messenger.models.GetRefundRequest

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

/**
 * Gson can still leave the non-null data property null when that key is absent.
 */
data class GetRefundRequest(
    @SerializedName("data")
    val data : List<GetRefundData>,

    @SerializedName("meta")
    val meta: Meta?,

    @SerializedName("message")
    val message: Message?
)
