/*
 * Ends a loading state by hiding the view's progress bar and dismissing the dialog, then calls the
 * fragment's getAccountFirst with false.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import app.resources4.ViewIds

class ProgressDismissRunnable(private val view: View, private val dialog: AlertDialog, private val fragment:NewWalletFragment) : Runnable {
    override fun run() {
        view.findViewById<ProgressBar>(ViewIds.loadingProgress).visibility = View.GONE
        dialog.dismiss()
        fragment.getAccountFirst(false)
    }
}
