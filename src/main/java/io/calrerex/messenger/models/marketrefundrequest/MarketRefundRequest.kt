/*
 * Wraps refund details in an envelope: Gson fills data, meta and message from matching JSON keys,
 * leaving any absent one null.
 */
package io.calrerex.messenger.models.marketrefundrequest

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Meta

data class MarketRefundRequest (
        @SerializedName("data")
        val data: MarketRefundData?,
        @SerializedName("meta")
        val meta: Meta?,
        @SerializedName("message")
        val message: String?
)
