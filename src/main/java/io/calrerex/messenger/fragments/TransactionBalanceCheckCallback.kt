/*
 * Receives an account lookup and gates an asset transaction on the account's native balance. With
 * an account, it reads the session's minimum-balance figures and picks the threshold for removal
 * or for other changes from isRemoval. It then either passes every constructor value to
 * fragment.transaction or shows a not-enough-balance toast and stops loading. A null account only
 * stops loading.
 */
package io.calrerex.messenger.fragments

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.views.ToastUtils
import org.calrerex.sdk.Asset
import org.calrerex.sdk.responses.AccountResponse
import callbacks.AccountResponseCallback

class TransactionBalanceCheckCallback(private val isRemoval:Boolean,private val fragment: NewWalletFragment,private val password:CharArray,private val asset:Asset,private val assetCode:String,private val assetIssuer:String,private val limit:String) :
    AccountResponseCallback {
    override fun onAccountResponse(accountResponse: AccountResponse?) {
        accountResponse?.let {
            // minimumBalance may be null, and the !! on either threshold then throws a
            // NullPointerException instead of reaching the toast.
            val minimumBalance = WalletApplication.getUserSession().minimumBalance
            if(isRemoval) {
                // Example: a native balance of 5 against minBalanceForRemoveTrastline 3 passes and
                // the transaction starts, while a balance of 2 shows the toast. Equal values pass
                // because the test is >=.
                if (AppUtils.getNativeBalance(
                        it
                    ) >= minimumBalance?.minBalanceForRemoveTrastline!!
                )
                    fragment.transaction(
                        it, password, asset, isRemoval, assetCode,
                        assetIssuer, limit
                    )
                else {
                    // context!! throws if the fragment was detached before the account arrived.
                    ToastUtils.showToast(
                        fragment.context,
                        fragment.context!!.getString(R.string.balance_not_enough)
                    )
                    fragment.stopLoading()
                }
            }else {
                // Changes other than removal use totalAmountForTransaction as the threshold
                // instead.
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
                        fragment.context,
                        fragment.context!!.getString(R.string.balance_not_enough)
                    )
                    fragment.stopLoading()
                }
            }
        } ?: kotlin.run {
            fragment.stopLoading()
        }
    }
}
