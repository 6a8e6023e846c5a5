package io.calrerex.messenger.models.directdebit.get

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON stay null. maxTransactionAmount is a Long, as in DirectDebitSendData.
 */
data class DirectDebitGetInfoData(
    @field:SerializedName("bank_code") val bankCode: String?,
    @field:SerializedName("expiration_date") val expirationDate: String?,
    @field:SerializedName("max_daily_transaction_count") val maxDailyTransactionCount: Int?,
    @field:SerializedName("max_monthly_transaction_count") val maxMonthlyTransactionCount: Int?,
    @field:SerializedName("max_transaction_amount") val maxTransactionAmount: Long?,
    @field:SerializedName("start_date") val startDate: String?,
    @field:SerializedName("status") val status: Int?,
    @field:SerializedName("message") var message: String?
)
