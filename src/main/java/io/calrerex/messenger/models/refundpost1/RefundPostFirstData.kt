/*
 * Holds refund figures and details; without SerializedName, Gson matches JSON keys to property
 * names exactly, so renaming total_amount breaks parsing.
 */
package io.calrerex.messenger.models.refundpost1

data class RefundPostFirstData(
    val amount: String?,
    val total_amount: String?,
    val fee_amount: String?,
    val refund_price: String?,
    val code: String?,
    val preview_desc: String?,
    val fee_price: String?,
    val destination: String?,
    val total_price: String?,
    val hash: String?,
    val refund_id: String?,
    val bank_logo: String?
)
