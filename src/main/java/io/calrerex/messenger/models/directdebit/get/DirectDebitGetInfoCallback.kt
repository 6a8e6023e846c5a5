/*
 * Reports an outcome as a success flag, with optional DirectDebitGetInfoData and message text.
 */
package io.calrerex.messenger.models.directdebit.get

interface DirectDebitGetInfoCallback {
    fun directDebitInfoCallback(success: Boolean, data: DirectDebitGetInfoData?, message: String?)
}
