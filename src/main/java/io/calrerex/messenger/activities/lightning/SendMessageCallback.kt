/*
 * Handles the result of submitting a signed channel transaction. On success it marks the agreement
 * as "1" and sends an accept response built from the same signed transaction through the activity.
 * It then updates and dismisses the progress dialog and reloads the channel from the database.
 */
package io.calrerex.messenger.activities.lightning

import hb.SubmitTransactionListener
import io.calrerex.messenger.R
import io.calrerex.messenger.database.tables.room.ChanelRepository
import io.calrerex.messenger.database.tables.room.RoomChannelModel
import io.calrerex.messenger.helpers.ProgressDialogHelper
import app.network.PaymentChannelMessages
import org.calrerex.sdk.Transaction

class SendMessageCallback(
    private val activity: ChanelDetailActivity,
    private val channel: RoomChannelModel?,
    private val signed: Transaction,
) : SubmitTransactionListener {
    override fun onSuccess() {
        activity.runOnUiThread {
            // channel!! throws if the channel is null; otherwise the calls below can use it
            // without further checks.
            ChanelRepository.getInstance().updateAgreement(channel!!, "1")
            activity.sendMessage(
                PaymentChannelMessages.createAcceptResponseMessage(
                    channel,
                    signed
                )
            )
            ProgressDialogHelper.getInstance().setMessage(activity.getString(R.string.sendData))
            ChanelRepository.getInstance().logTransactions()
            activity.dismissMyDialog()
            activity.getDataFromDb(channel.id ?: "")
        }
    }

    override fun onFailure() {
        activity.runOnUiThread {
        }

    }
}
