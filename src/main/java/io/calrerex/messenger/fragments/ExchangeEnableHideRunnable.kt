/*
 * Re-enables the ll_exchange layout and hides the pb_exchange spinner; a missing view makes either
 * !! throw.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.resources4.ViewIds

class ExchangeEnableHideRunnable(
    private val fragment: ExchangeFragment
) : Runnable
{
    override fun run()
    {
        // The layout is enabled before the spinner is hidden, so a failure here leaves the spinner
        // visible.
        fragment.fragmentView?.findViewById<LinearLayout>(ViewIds.ll_exchange)!!.isEnabled = true
        fragment.fragmentView?.findViewById<ProgressBar>(ViewIds.pb_exchange)!!.visibility = View.GONE
    }
}
