/*
 * Hides the order-book spinner and fills the order book from two row arrays.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.ProgressBar
import org.calrerex.sdk.responses.OrderBookResponse
import app.resources4.ViewIds

class ExchangeOrderBookRunnable(
    private val fragment: ExchangeFragment,
    private val rows: Array<OrderBookResponse.Row>,
    private val otherRows: Array<OrderBookResponse.Row>
) : Runnable
{
    override fun run()
    {
        fragment.fragmentView?.findViewById<ProgressBar>(ViewIds.pb_order_book)!!.visibility = View.GONE
        fragment.updateOrderBook(rows, otherRows)
        // The latest price is fetched only when memory.accountList has entries; with an empty list
        // the step is skipped.
        if (fragment.memory.accountList.isNotEmpty()) fragment.getLatestPrice()
    }
}
