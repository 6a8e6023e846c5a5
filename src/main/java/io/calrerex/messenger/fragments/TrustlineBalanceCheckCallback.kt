/*
 * Checks an account lookup against the session's minimum-balance figures before starting an asset
 * transaction on the fragment. isRemoval picks minBalanceForRemoveTrastline or
 * totalAmountForTransaction as the threshold. If the native balance reaches it, every constructor
 * value goes to fragment.transaction. Otherwise the PMN-not-enough toast is shown and loading
 * stops. A null account only stops loading.
 */
package io.calrerex.messenger.fragments

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.views.ToastUtils
import org.calrerex.sdk.Asset
import org.calrerex.sdk.responses.AccountResponse
import callbacks.AccountResponseCallback

class TrustlineBalanceCheckCallback(private val isRemoval:Boolean,private val fragment:NewWalletFragment,private val password:CharArray,private val asset:Asset,private val assetCode:String,private val assetIssuer:String,private val limit:String) :
    AccountResponseCallback {
    override fun onAccountResponse(accountResponse: AccountResponse?) {
        accountResponse?.let {
            // A null minimumBalance makes either !! below throw a NullPointerException rather than
            // showing the toast.
            val minimumBalance = WalletApplication.getUserSession().minimumBalance
            if(isRemoval) {
                // Example: a native balance of 1.5 against a removal threshold of 1.5 passes,
                // because the comparison is >=, and the transaction starts. At 1.4 the toast is
                // shown instead.
                if (AppUtils.getNativeBalance(
                        it
                    ) >= minimumBalance?.minBalanceForRemoveTrastline!!
                )
                    fragment.transaction(
                        it, password, asset, isRemoval, assetCode,
                        assetIssuer, limit
                    )
                else {
                    // context!! throws here if the fragment was detached while the lookup ran.
                    ToastUtils.showToast(
                        fragment.context!!,
                        fragment.getString(R.string.PMN_not_enough)
                    )
                    fragment.stopLoading()
                }
            }else {
                // Other changes are compared against totalAmountForTransaction.
                if (AppUtils.getNativeBalance(
                        it
                    ) >= minimumBalance?.totalAmountForTransaction!!
                )
                    fragment.transaction(
                        it, password, asset, isRemoval, assetCode,
                        assetIssuer, limit
                    )
                else {
                    ToastUtils.showToast(
                        fragment.context!!,
                        fragment.getString(R.string.PMN_not_enough)
                    )
                    fragment.stopLoading()
                }
            }
        } ?: kotlin.run {
            fragment.stopLoading()
        }
    }
}
