/*
 * Runs the same balance gate as CrowdFundingBalanceCallback, but reports a shortfall with the
 * PMN_not_enough message. The native balance from the account response is compared with
 * minBalanceForRemoveTrastline for a removal and with totalAmountForTransaction otherwise, both
 * read from the session's minimumBalance. If the balance is enough, the account and all stored
 * values go to fragment.transaction. If not, a toast is shown and the pb_crowd_funding spinner is
 * hidden. A null account only hides the spinner.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.ProgressBar
import callbacks.AccountResponseCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.views.ToastUtils
import app.resources4.ViewIds
import org.calrerex.sdk.Asset
import org.calrerex.sdk.responses.AccountResponse

/**
 * Every field is passed unchanged to fragment.transaction; none of them is read by the balance
 * check itself.
 */
class CrowdFundingPmnCallback internal constructor(
    private val isRemove: Boolean,
    private val fragment: CrowdFundingFragment,
    private val secret: CharArray,
    private val asset: Asset,
    private val assetCode: String,
    private val trustLimit: String,
    private val fee: String,
    private val feeDestination: String?
) : AccountResponseCallback
{
    override fun onAccountResponse(
        acc: AccountResponse?
    )
    {
        if (acc != null)
        {
            // A null minimumBalance, or a null value in the chosen field, makes the !! below throw
            // rather than let the transaction through.
            val limit =
                WalletApplication.getUserSession().minimumBalance

            // The native balance must cover the required minimum before the transaction is sent
            if (isRemove)
            {
                // Equality counts as enough, for example a balance of 2 with a threshold of 2
                // calls transaction.
                if (AppUtils.getNativeBalance(acc) >=
                    limit?.minBalanceForRemoveTrastline!!
                ) fragment.transaction(
                    acc, secret, asset, isRemove, assetCode, trustLimit, fee, feeDestination
                )
                else
                {
                    // Both context!! and fragment.getString need the fragment to be attached; a
                    // detached fragment throws here.
                    ToastUtils.showToast(fragment.context!!,
                                         fragment.getString(
                                             R.string.PMN_not_enough))
                    fragment.fragmentView.findViewById<ProgressBar>(
                        ViewIds.pb_crowd_funding).visibility =
                        View.INVISIBLE
                }
            } else if (AppUtils.getNativeBalance(acc) >=
                limit?.totalAmountForTransaction!!
            ) fragment.transaction(
                acc, secret, asset, isRemove, assetCode, trustLimit, fee, feeDestination
            )
            else
            {
                ToastUtils.showToast(fragment.context!!,
                                     fragment.getString(
                                         R.string.PMN_not_enough))
                fragment.fragmentView.findViewById<ProgressBar>(
                    ViewIds.pb_crowd_funding).visibility =
                    View.INVISIBLE
            }
        } else
        {
            // When there is no account, only the spinner is hidden, with no message.
            fragment.fragmentView.findViewById<ProgressBar>(
                ViewIds.pb_crowd_funding).visibility = View.INVISIBLE
        }
    }


}
