/*
 * Runnable for the UI thread that shows the balance-error toast, then passes null to the adapter's
 * portfolio value, skipped if the adapter is null.
 */
package io.calrerex.messenger.fragments

import android.content.Context
import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils

class BalanceErrorRunnable(private val context:Context,private val fragment:NewWalletFragment) : Runnable {
    override fun run() {
        ToastUtils.showToast(
            context,
            fragment.getString(R.string.balance_error_agreement)
        )
        fragment.adapter?.updatePortfoValue(null)
    }

}
