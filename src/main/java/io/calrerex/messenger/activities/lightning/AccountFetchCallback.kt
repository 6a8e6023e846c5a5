/*
 * Chains three account lookups and then submits a settlement merge transaction for the channel
 * shown in ChanelDetailActivity. The constructor supplies account response A, and onResult
 * receives B. Two more WalletApiClient.getAccountInfo calls then fetch C for the channel's gmaPub
 * key and D for its gmbPub key. Each call starts only from the previous call's success branch, so
 * the lookups run strictly in sequence. PaymentChannelMessages builds the transaction from all
 * four responses, and HorizonClient submits it with activity.memory. A failed lookup ends the
 * chain, hides the progress bar and shows the server error text.
 */
package io.calrerex.messenger.activities.lightning

import android.view.View
import android.widget.ProgressBar
import app.network.HorizonClient
import app.network.PaymentChannelMessages
import app.network.WalletApiClient
import app.resources4.ViewIds
import hb.SubmitTransactionListener
import io.calrerex.messenger.R
import io.calrerex.messenger.database.tables.room.ChanelRepository
import io.calrerex.messenger.views.ToastUtils
import org.calrerex.sdk.responses.AccountResponse
import callbacks.AccountCallback

/**
 * A is used only as the first account argument when the merge transaction is built.
 */
class AccountFetchCallback(
    private val activity: ChanelDetailActivity,
    private val A: AccountResponse?,
) : AccountCallback {
    override fun onResult(
        B: AccountResponse?,
        success: Boolean,
        message: String?,
        code: Int,
    ) {
        if (success) {
            // Second lookup, for the gmaPub key. If chanel is null, a null key is passed on to
            // getAccountInfo.
            WalletApiClient.getInstance(activity).getAccountInfo(
                activity.chanel?.gmaPub,
                object : AccountCallback {
                    override fun onResult(
                        C: AccountResponse?,
                        success: Boolean,
                        message: String?,
                        code: Int,
                    ) {
                        if (success) {
                            // Third lookup, for the gmbPub key. It is nested so that it starts
                            // only after the gmaPub lookup has succeeded.
                            WalletApiClient.getInstance(activity).getAccountInfo(
                                activity.chanel?.gmbPub,
                                object : AccountCallback {
                                    override fun onResult(
                                        D: AccountResponse?,
                                        success: Boolean,
                                        message: String?,
                                        code: Int,
                                    ) {
                                        if (success) {
                                            // createSettlementMergeTransaction receives the
                                            // responses in the order A, B, C, D. Each !! requires
                                            // its response to be non-null; a null one throws
                                            // NullPointerException here, before anything is
                                            // submitted.
                                            val tx = PaymentChannelMessages.createSettlementMergeTransaction(
                                                activity.chanel,
                                                A!!,
                                                B!!,
                                                C!!,
                                                D!!,
                                                activity
                                            )
                                            // The listener handles the success path, and the
                                            // lambda after it receives a result code and a text
                                            // message.
                                            HorizonClient.newSubmitTransactionTask(
                                                object : SubmitTransactionListener {
                                                    override fun onSuccess() {
                                                        activity.runOnUiThread {
                                                            ToastUtils.show(
                                                                activity,
                                                                activity.getString(R.string.receivedTokens)
                                                            )
                                                            // On success the progress bar is hidden first. The
                                                            // channel's agreement is then stored as "5", and the
                                                            // channel is reloaded from the database by id after
                                                            // that update call.
                                                            activity.findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                                                                View.GONE
                                                            ChanelRepository.getInstance()
                                                                .updateAgreement(
                                                                    activity.chanel!!,
                                                                    "5"
                                                                )
                                                            activity.getDataFromDb(
                                                                activity.chanel?.id!!
                                                            )
                                                        }
                                                    }

                                                    override fun onFailure() {
                                                    }
                                                },
                                                { resultCode, s ->
                                                    activity.runOnUiThread {
                                                        activity.findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                                                            View.GONE
                                                        // Any message other than empty, null or the literal
                                                        // "empty" is shown to the user. Those three values
                                                        // count as nothing to report, so only the progress
                                                        // bar is hidden.
                                                        when (s) {
                                                            "", null, "empty" -> {}
                                                            else -> {
                                                                ToastUtils.show(
                                                                    activity,
                                                                    s
                                                                )
                                                            }
                                                        }
                                                    }
                                                },
                                                activity.memory,
                                                tx
                                            ).execute()
                                        } else {
                                            // If the gmbPub lookup fails, the progress bar is
                                            // hidden and the generic server error string is shown.
                                            activity.findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                                                View.GONE
                                            ToastUtils.show(
                                                activity,
                                                activity.getString(R.string.server_error)
                                            )
                                        }
                                    }
                                })
                        } else {
                            // If the gmaPub lookup fails, the chain ends the same way.
                            activity.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            ToastUtils.show(activity, activity.getString(R.string.server_error))
                        }
                    }
                })

        } else {
            // If the incoming lookup B failed, no further request is made.
            activity.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
            ToastUtils.show(activity, activity.getString(R.string.server_error))
        }

    }
}
