/*
 * Holds one refund record parsed by Gson. Each nullable var is filled from the JSON key named in
 * its @SerializedName, and a key missing from the JSON leaves that field null. @Expose keeps each
 * field when Gson is built to skip unannotated fields.
 */
package io.calrerex.messenger.models.GetRefundRequest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Amount fields are Float, while price, rate, status and package fields are Int, so a fractional
 * number under an Int key makes Gson throw a parse exception.
 */
data class GetRefundData(
    @SerializedName ("public")
    @Expose
    var public : String?,

    @SerializedName("iban")
    @Expose
    var iban : String?,

    @SerializedName("code")
    @Expose
    var code : String?,

    @SerializedName("amount")
    @Expose
    var amount : Float?,

    @SerializedName("refund_address")
    @Expose
    var refund_address : String?,

    @SerializedName("type")
    @Expose
    var type: String?,

    @SerializedName("status")
    @Expose
    var status: Int?,

    @SerializedName("hash")
    @Expose
    var hash: String?,

    @SerializedName("created_at")
    @Expose
    var created_at: String?,

    @SerializedName("tracking_code")
    @Expose
    var tracking_code: String?,

    @SerializedName("refund_rate")
    @Expose
    var refund_rate: Int?,

    @SerializedName("total_price")
    @Expose
    var total_price: Int?,

    @SerializedName("fee_price")
    @Expose
    var fee_price: Int?,

    @SerializedName("sum_package")
    @Expose
    var sum_package: Int?,

    @SerializedName("fee_amount")
    @Expose
    var fee_amount: Float?,

    @SerializedName("refund_amount")
    @Expose
    var refund_amount: Float?,

    @SerializedName("refund_price")
    @Expose
    var refund_price: Int?

)
