/*
 * Handles a transaction submission result for ChanelDetailActivity, doing all view and repository
 * work on the UI thread.
 */
package io.calrerex.messenger.activities.lightning

import android.view.View
import android.widget.ProgressBar
import app.resources4.ViewIds
import hb.SubmitTransactionListener
import io.calrerex.messenger.R
import io.calrerex.messenger.database.tables.room.ChanelRepository
import io.calrerex.messenger.views.ToastUtils

class ChannelReadyCallback(private val activity: ChanelDetailActivity) :
    SubmitTransactionListener {
    override fun onSuccess() {
        activity.runOnUiThread {
            activity.findViewById<ProgressBar?>(ViewIds.progressBar)?.visibility = View.GONE
            ToastUtils.show(activity, activity.getString(R.string.receivedTokens))
            // On success the agreement is set to "5", and manageBtn runs before the channel row is
            // deleted through the same repository.
            ChanelRepository.getInstance().updateAgreement(activity.chanel!!, "5")
            activity.manageBtn()
            ChanelRepository.getInstance().deleteChanel(activity.chanel!!)
        }
    }

    override fun onFailure() {
        activity.runOnUiThread {
            // Failure only hides the progress bar. In both callbacks the ?. calls skip the
            // progress bar when the view is not found.
            activity.findViewById<ProgressBar?>(ViewIds.progressBar)?.visibility = View.GONE
        }
    }
}
