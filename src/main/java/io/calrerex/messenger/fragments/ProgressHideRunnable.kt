/*
 * Hides the loading progress bar in the given view, but only while the fragment still has a
 * context.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.ProgressBar
import app.resources4.ViewIds

class ProgressHideRunnable(private val fragment:NewWalletFragment,private val view: View) : Runnable {
    override fun run() {
        if(fragment.context != null)
            view.findViewById<ProgressBar>(ViewIds.loadingProgress).visibility = View.GONE
    }
}
