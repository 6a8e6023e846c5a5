/*
 * Updates one of the user's offer rows after its trades are fetched. It computes a match value
 * from the trade list and redraws only that row.
 */
package io.calrerex.messenger.fragments

import androidx.recyclerview.widget.RecyclerView
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.MyOfferItem
import org.calrerex.sdk.responses.TradeResponse
import java.util.ArrayList
import app.resources4.ViewIds

class ExchangeMatchRunnable(
    private val list: ArrayList<TradeResponse>,
    private val item: MyOfferItem,
    private val fragment: ExchangeFragment,
    private val position: Int
) : Runnable
{
    override fun run()
    {
        // An empty trade list leaves the item's matched value and the row unchanged.
        if (list.isNotEmpty())
        {
            DebugLog.log("trades ${list.size}")
            // The computed value is written onto the shared item, so the adapter shows it when the
            // row at position is rebound.
            item.matched = fragment.calculateMatch(list)
            // Only the row at position is redrawn; a missing adapter skips the redraw, but a
            // missing view throws.
            fragment.fragmentView?.findViewById<RecyclerView>(ViewIds.rv_my_offers)!!.adapter?.notifyItemChanged(
                position
                                                                                                 )
        }
    }
}
