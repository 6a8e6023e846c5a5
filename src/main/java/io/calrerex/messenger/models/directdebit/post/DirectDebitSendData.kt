/*
 * Gson model of the direct-debit fields: bank code, expiration date, daily and monthly
 * transaction-count limits, and a Long limit on each transaction's amount, all nullable and mapped
 * to snake_case keys.
 */
package io.calrerex.messenger.models.directdebit.post

import com.google.gson.annotations.SerializedName

data class DirectDebitSendData(
    @field:SerializedName("bank_code") val bankCode: String?,
    @field:SerializedName("expiration_date") val expirationDate: String?,
    @field:SerializedName("max_daily_transaction_count") val maxDailyTransactionCount: Int?,
    @field:SerializedName("max_monthly_transaction_count") val maxMonthlyTransactionCount: Int?,
    @field:SerializedName("max_transaction_amount") val maxTransactionAmount: Long?
)
