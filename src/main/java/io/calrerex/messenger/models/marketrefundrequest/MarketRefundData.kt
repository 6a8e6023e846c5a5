/*
 * Holds refund details as strings; lacking SerializedName annotations, Gson binds each property to
 * the JSON key spelled exactly like its name.
 */
package io.calrerex.messenger.models.marketrefundrequest

data class MarketRefundData (
        val unit_price: String,
        val top_desc: String,
        val bot_desc: String,
        val fee_percentage: String,
        val iban: String,
        val refund_limit_max: String,
        val refund_limit_min: String,
        val package_desc: String,
        val package_size: String
)
