/*
 * Handles an account lookup and decides whether a crowdfunding trustline transaction may go ahead.
 * It compares the account's native balance with a threshold from the user session's
 * minimumBalance: minBalanceForRemoveTrastline when isRemove is true, totalAmountForTransaction
 * otherwise. If the balance is high enough, the account and every constructor value go to
 * fragment.transaction. If it is too low, a balance_not_enough toast is shown and the
 * pb_crowd_funding spinner is hidden. If the account is null, only the spinner is hidden.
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
 * Holds the pending trustline request so it can be passed unchanged to
 * CrowdFundingFragment.transaction; the secret CharArray is only forwarded here.
 */
class CrowdFundingBalanceCallback internal constructor(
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
        if (acc != null) {

            // The threshold is read with !!, so if the session has no minimumBalance or no value
            // for the chosen field, a NullPointerException is thrown instead of skipping the
            // check.
            val limit =
                WalletApplication.getUserSession().minimumBalance

            // The native balance must cover the required minimum before the transaction is sent
            if (isRemove) {
                // The comparison is >=, so a balance equal to the threshold is enough: a balance
                // of 1.5 against a threshold of 1.5 proceeds.
                if (AppUtils.getNativeBalance(acc) >=
                    limit?.minBalanceForRemoveTrastline!!
                ) fragment.transaction(
                    acc,secret,asset,isRemove,assetCode,trustLimit,fee,feeDestination
                )
                else {
                    // context!! requires the fragment to still be attached when the response
                    // arrives; otherwise this line throws.
                    ToastUtils.showToast(fragment.context,
                                         fragment.context!!.getString(
                                             R.string.balance_not_enough))
                    // Hiding the spinner ends the loading state without sending a transaction.
                    fragment.fragmentView.findViewById<ProgressBar>(
                        ViewIds.pb_crowd_funding).visibility =
                        View.INVISIBLE
                }
            } else if (AppUtils.getNativeBalance(acc) >=
                limit?.totalAmountForTransaction!!
            ) fragment.transaction(
                acc,secret,asset,isRemove,assetCode,trustLimit,fee,feeDestination
            )
            else {
                ToastUtils.showToast(fragment.context,
                                     fragment.context!!.getString(
                                         R.string.balance_not_enough))
                fragment.fragmentView.findViewById<ProgressBar>(
                    ViewIds.pb_crowd_funding).visibility =
                    View.INVISIBLE
            }
        }else{
            // A null account gives no toast; the spinner is hidden so the screen does not stay in
            // a loading state.
            fragment.fragmentView.findViewById<ProgressBar>(
                ViewIds.pb_crowd_funding).visibility = View.INVISIBLE
        }


    }
}
