/*
 * Finishes a successful asset change on the UI thread. It dismisses the waiting dialog, reloads
 * the fragment's adapter data, shows a removed or changed message, stops loading and, after a
 * removal, resets the session's current asset.
 */
package io.calrerex.messenger.fragments

import androidx.fragment.app.FragmentActivity
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.WaitingDialogHelper
import io.calrerex.messenger.views.ToastUtils

class TrustlineChangedRunnable(private val fragment: NewWalletFragment,private val isRemoval:Boolean,private val activity: FragmentActivity) : Runnable {
    override fun run() {
        WaitingDialogHelper.dismiss()
        fragment.reloadDataForAdapter()
        // isRemoval chooses between the removed and changed texts here and also decides the
        // session reset below.
        if (isRemoval)
            ToastUtils.showMessage(
                activity,
                activity.resources.getString(R.string.asset_removed)
            )
        else
            ToastUtils.showMessage(
                activity,
                activity.resources.getString(R.string.success_trustline_changed)
            )
        fragment.stopLoading()
        // After a removal the session's current asset is set to the native code with an empty
        // issuer, so the session no longer names the removed asset as current.
        if (isRemoval) {
            WalletApplication.getUserSession().currAssetCode = "native"
            WalletApplication.getUserSession().currAssetName = "Paymon"
            WalletApplication.getUserSession().currAssetIssuer = ""
        }
    }
}
