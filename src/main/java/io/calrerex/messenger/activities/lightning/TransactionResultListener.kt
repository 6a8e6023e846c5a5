/*
 * Passes a submission result to the shared progress dialog on the UI thread. The result text
 * becomes the dialog message, and the activity then dismisses the dialog; the result code is not
 * read.
 */
package io.calrerex.messenger.activities.lightning

import io.calrerex.messenger.helpers.ProgressDialogHelper
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.SubmitTransactionResponse

class TransactionResultListener(private val activity: ChanelDetailActivity) :
    TransactionCallback {
    override fun callback(resultCode: SubmitTransactionResponse.Extras.ResultCodes?, result: String?) {
        activity.runOnUiThread {
            ProgressDialogHelper.getInstance().setMessage(result)
            activity.dismissMyDialog()
        }
    }
}
