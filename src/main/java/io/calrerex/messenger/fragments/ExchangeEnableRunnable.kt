/*
 * Re-enables ll_exchange, rebuilds the exchange with setupExchange(true) and then hides
 * pb_exchange.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.resources4.ViewIds

class ExchangeEnableRunnable(
    private val fragment: ExchangeFragment
) : Runnable
{
    override fun run()
    {
        fragment.fragmentView?.findViewById<LinearLayout>(ViewIds.ll_exchange)!!.isEnabled = true
        // setupExchange runs before the spinner is hidden, so the spinner stays visible while the
        // rebuild happens.
        fragment.setupExchange(true)
        fragment.fragmentView?.findViewById<ProgressBar>(ViewIds.pb_exchange)!!.visibility = View.GONE
    }
}
