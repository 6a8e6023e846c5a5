/*
 * Supplies a pager with one fragment and one title per TradingTabs entry, matching each position
 * against the enum ordinals. The page count comes from the enum size, so both when blocks must
 * handle every entry, or that position throws IllegalStateException.
 */
package io.calrerex.messenger.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import io.calrerex.messenger.R
import io.calrerex.messenger.fragments.tabs.MyOffersTabFragment
import io.calrerex.messenger.fragments.tabs.OrderBookTabFragment
import io.calrerex.messenger.fragments.tabs.TradeTabFragment
import io.calrerex.messenger.helpers.TradingTabs
import io.calrerex.messenger.interfaces.MyOrderBook

import java.io.Serializable

class TradingPagerAdapter(fm: FragmentManager, contexts: Context,   var managerBook: MyOrderBook) : FragmentPagerAdapter(fm), Serializable {

    val context = contexts

    override fun getCount(): Int {
        return TradingTabs.values().size
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // The trade tab is the only page given managerBook, passed in through its constructor.
            TradingTabs.Trade.ordinal -> TradeTabFragment(managerBook)
            TradingTabs.OrderBook.ordinal -> OrderBookTabFragment()
            TradingTabs.MyOffers.ordinal -> MyOffersTabFragment()
            else -> throw IllegalStateException("position not valid for" +
                    TradingPagerAdapter::class.simpleName)
        }
    }

    /**
     * Uses the same ordinal mapping as getItem, so position 1 gets the order book title and the
     * order book fragment together.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            TradingTabs.Trade.ordinal -> context.getString(R.string.trade_tab_title)
            TradingTabs.OrderBook.ordinal -> context.getString(R.string.order_book_tab)
            TradingTabs.MyOffers.ordinal -> context.getString(R.string.my_offer_tab)
            else -> throw IllegalStateException("position not valid for" +
                    TradingPagerAdapter::class.simpleName)
        }
    }
}
