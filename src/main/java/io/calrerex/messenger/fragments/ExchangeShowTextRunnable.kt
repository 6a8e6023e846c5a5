/*
 * Makes the tv_exchange_message text visible; the !! throws if the fragment's view or that text
 * view is missing.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.TextView
import app.resources4.ViewIds

class ExchangeShowTextRunnable(
    private val fragment: ExchangeFragment
) : Runnable
{
    override fun run()
    {
        fragment.fragmentView?.findViewById<TextView>(ViewIds.tv_exchange_message)!!.visibility = View.VISIBLE
    }
}
