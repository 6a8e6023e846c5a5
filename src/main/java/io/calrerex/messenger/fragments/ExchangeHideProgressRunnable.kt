/*
 * Logs a message through DebugLog and hides the order-book spinner pb_order_book.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.ProgressBar
import io.calrerex.messenger.helpers.DebugLog
import app.resources4.ViewIds

class ExchangeHideProgressRunnable(
    private val message: String,
    private val fragment: ExchangeFragment
) : Runnable
{
    override fun run()
    {
        DebugLog.log(message)
        // The !! throws if the fragment has no view or pb_order_book is not found.
        fragment.fragmentView?.findViewById<ProgressBar>(ViewIds.pb_order_book)!!.visibility = View.GONE
    }
}
