/*
 * Runnable that hides the fragment's progress bar, shows the given message as a toast and then
 * opens the merchant rules dialog with false as its last argument.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.ProgressBar

import io.calrerex.messenger.models.merchant.MerchantData
import io.calrerex.messenger.views.ToastUtils

import org.calrerex.sdk.responses.AccountResponse

import app.resources4.ViewIds

class ErrorThenRulesDialog(private val fragment : NewWalletFragment,
                                        private val message : String,
                                        private val data : MerchantData?,
                                        private val response : AccountResponse) : Runnable {

    override fun run() {
        val progressBar : ProgressBar? = fragment.fragmentView?.findViewById(ViewIds.progressBar)
        progressBar?.visibility = View.GONE
        ToastUtils.showToast(fragment.context, message)
        // The data must be non-null here. A null MerchantData throws at this call, after the toast
        // has already been shown.
        fragment.showDialogMerchantRules(
            data!!,
            response,false
        )
    }

}
