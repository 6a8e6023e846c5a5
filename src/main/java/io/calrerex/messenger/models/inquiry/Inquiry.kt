/*
 * One inquiry row that Gson reads from snake_case keys, where every value, including counts and
 * dates, is kept as a String.
 */
package io.calrerex.messenger.models.inquiry

import com.google.gson.annotations.SerializedName

/**
 * stockCount is read from user_stock_count and stocksCount from org_stock_count, so the two names
 * differ by one letter.
 */
data class Inquiry(
    @SerializedName("user_member_type")
    val memberType: String,

    @SerializedName("org_name")
    val orgName: String,

    @SerializedName("org_national_id")
    val orgNationalId: String,

    @SerializedName("org_registration_date")
    val registrationDate: String,

    @SerializedName("org_registration_number")
    val registrationNumber: String,

    @SerializedName("user_stock_count")
    val stockCount: String,

    @SerializedName("org_stock_count")
    val stocksCount: String,

    @SerializedName("org_stock_value")
    val stocksValue: String
)
