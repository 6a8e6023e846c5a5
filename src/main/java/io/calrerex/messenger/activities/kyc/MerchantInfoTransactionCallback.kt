/*
 * Hides the merchant-info checkout progress bar on the UI thread once a transaction result
 * arrives, ignoring both its result codes and its message.
 */
package io.calrerex.messenger.activities.kyc

import android.view.View
import android.widget.ProgressBar
import io.calrerex.messenger.R
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.SubmitTransactionResponse

class MerchantInfoTransactionCallback(private val activity: MerchantInfoActivity) : TransactionCallback {
    override fun callback(codes: SubmitTransactionResponse.Extras.ResultCodes?, message: String?) {
        activity.runOnUiThread {
            activity.findViewById<ProgressBar>(R.id.mCheckoutProgressBar).visibility = View.GONE
        }
    }
}
