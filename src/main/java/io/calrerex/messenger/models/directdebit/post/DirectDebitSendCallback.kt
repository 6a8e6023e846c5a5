/*
 * Reports an outcome as a success flag, with optional DirectDebitResponseData and message text.
 */
package io.calrerex.messenger.models.directdebit.post

interface DirectDebitSendCallback {
    fun direcDebitSendCallback(success: Boolean, data: DirectDebitResponseData?, message: String?)
}
