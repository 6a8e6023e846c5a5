/*
 * Shows an optional info toast, then hides the loading progress bar found in the given view.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.ProgressBar
import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils
import app.resources4.ViewIds

class ErrorMessageRunnable(private val message: String?,private val  fragment: NewWalletFragment,private val view:View) : Runnable {
    override fun run() {
        // A null, empty or literal "empty" message shows no toast, but the progress bar below is
        // hidden in every case.
        if (message.isNullOrEmpty().not())
            if (message.toString() != "empty")
                ToastUtils.showWithIcon(fragment.context, message, R.drawable.info_white)

        view.findViewById<ProgressBar>(ViewIds.loadingProgress).visibility =
        View.GONE
    }
}
