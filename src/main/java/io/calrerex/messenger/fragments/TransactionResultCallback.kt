/*
 * Receives a submit result and, while the fragment has a context, posts its message to the UI
 * thread through TransactionMessageRunnable, which filters blank messages.
 */
package io.calrerex.messenger.fragments

import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.SubmitTransactionResponse

class TransactionResultCallback(private val fragment:NewWalletFragment) : TransactionCallback {
    override fun callback(
        jsonStringXDR: SubmitTransactionResponse.Extras.ResultCodes?,
        message: String?
    ) {
        fragment.context?.let {
            fragment.requireActivity()
                .runOnUiThread(TransactionMessageRunnable(message, it))
        }
    }
}
