/*
 * Handles a merchant-info submit result on the activity's UI thread: failure shows a server error
 * toast and hides the checkout progress bar, and success submits the activity's JSON.
 */
package io.calrerex.messenger.activities.kyc

import android.view.View
import android.widget.ProgressBar
import hb.SubmitTransactionListener
import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils

class MerchantInfoSubmitListener(private val activity: MerchantInfoActivity) : SubmitTransactionListener {
    override fun onFailure() {
        activity.runOnUiThread {

            ToastUtils.show(
                activity,
                activity.getString(R.string.server_error)
            )
            activity.findViewById<ProgressBar>(R.id.mCheckoutProgressBar).visibility = View.GONE
        }
    }

    override fun onSuccess() {
        activity.runOnUiThread {

            // activity.json must be non-null by the time success arrives.
            activity.submitMerchantInfo(activity.json!!)
        }
    }
}
