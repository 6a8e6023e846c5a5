package io.calrerex.messenger.models

import android.content.Context

/**
 * A failed Horizon call: the transaction result code, the operations' result codes (may be null) and which
 * kind of call failed.
 */
class HorizonException(
    val transactionResultCode: String?,
    val operationsResultCodes: ArrayList<String>?,
    val type: HorizonExceptionType
) : Exception(transactionResultCode) {

    enum class HorizonExceptionType {
        SEND,
        CHANGE_TRUST_LINE
    }

    /**
     * The text shown to the user: the transaction code, then the operation codes that came with it.
     */
    fun message(context: Context): String {
        val codes = operationsResultCodes?.filter { it.isNotEmpty() }
        return if (codes.isNullOrEmpty()) transactionResultCode.toString()
        else transactionResultCode + ": " + codes.joinToString(", ")
    }
}
