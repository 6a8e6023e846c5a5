/*
 * Loads the order book of the chosen counter asset against TradingPair.BASE on each resume.
 * showRows pairs asks and bids by index into OrderBookModel rows, and the inner RowsAdapter
 * formats each present amount and price, leaving absent ones blank.
 */
package io.calrerex.messenger.fragments.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.HorizonClient
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.OrderBookModel
import io.calrerex.messenger.views.ToastUtils
import org.calrerex.sdk.responses.OrderBookResponse
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The order book of the trading pair: row i holds the i-th best bid (buy) and the i-th best ask
 * (sell), so the longer side leaves the other half of its extra rows empty.
 */
class OrderBookTabFragment : Fragment() {

    private lateinit var fragmentView: View
    /**
     * Rebuilt by showRows and read by RowsAdapter, both on the UI thread.
     */
    private val rows = ArrayList<OrderBookModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_order_book_tab, container, false)
        val list = fragmentView.findViewById<RecyclerView>(R.id.rv_order_book_tab)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = RowsAdapter()
        return fragmentView
    }

    /**
     * Each resume reloads the whole book; showRows clears the old rows before adding new ones.
     */
    override fun onResume() {
        super.onResume()
        loadOrderBook()
    }

    private fun loadOrderBook() {
        // With no counter asset chosen nothing loads, and any rows already shown stay on screen.
        val counter = TradingPair.counterCode() ?: return
        fragmentView.findViewById<TextView>(R.id.tv_order_book_tab_pair).text = "${TradingPair.BASE}/$counter"
        fragmentView.findViewById<ProgressBar>(R.id.pb_order_book_tab).visibility = View.VISIBLE
        HorizonClient.loadOrderBook(object : HorizonClient.OrderBookListener {
            override fun onOrderBook(asks: Array<OrderBookResponse.Row>, bids: Array<OrderBookResponse.Row>) {
                activity?.runOnUiThread {
                    if (context != null) showRows(asks, bids)
                }
            }

            override fun onError(message: String) {
                activity?.runOnUiThread {
                    if (context != null) {
                        fragmentView.findViewById<ProgressBar>(R.id.pb_order_book_tab).visibility = View.GONE
                        ToastUtils.show(context, getString(R.string.server_error))
                    }
                }
            }
        }, TradingPair.asset(counter), TradingPair.asset(TradingPair.BASE), "")
    }

    private fun showRows(asks: Array<OrderBookResponse.Row>, bids: Array<OrderBookResponse.Row>) {
        fragmentView.findViewById<ProgressBar>(R.id.pb_order_book_tab).visibility = View.GONE
        rows.clear()
        // The row count is the longer side. Example: 3 asks and 5 bids give 5 rows, the last 2
        // holding only buy values.
        for (i in 0 until maxOf(asks.size, bids.size)) {
            val row = OrderBookModel()
            asks.getOrNull(i)?.let {
                row.sellAmount = it.amount.toFloat()
                row.sellPrice = it.price.toFloat()
            }
            // Example: a bid with amount 100 and price 4 gives buyAmount 100 / 4 = 25 and buyPrice
            // 4; the quotient is rounded half-down to 7 decimals before becoming a Float, and a
            // zero price throws ArithmeticException.
            bids.getOrNull(i)?.let {
                // A bid's amount is in the counter asset; divided by its price it is in PMN, as
                // the exchange screen shows it.
                row.buyAmount = BigDecimal(it.amount).divide(BigDecimal(it.price), 7, RoundingMode.HALF_DOWN).toFloat()
                row.buyPrice = it.price.toFloat()
            }
            rows.add(row)
        }
        // The empty label shows only when both sides are empty.
        fragmentView.findViewById<TextView>(R.id.tv_order_book_tab_empty).visibility =
            if (rows.isEmpty()) View.VISIBLE else View.GONE
        fragmentView.findViewById<RecyclerView>(R.id.rv_order_book_tab).adapter?.notifyDataSetChanged()
    }

    /**
     * inner so it reads the fragment's rows directly; it holds no data of its own.
     */
    private inner class RowsAdapter : RecyclerView.Adapter<RowsAdapter.Holder>() {

        inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
            val buyAmount: TextView = v.findViewById(R.id.tv_order_book_tab_buy_amount)
            val buyPrice: TextView = v.findViewById(R.id.tv_order_book_tab_buy_price)
            val sellPrice: TextView = v.findViewById(R.id.tv_order_book_tab_sell_price)
            val sellAmount: TextView = v.findViewById(R.id.tv_order_book_tab_sell_amount)
        }

        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_book_tab, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = rows[position]
            // A null value shows as empty text, as on the missing side of a row.
            holder.buyAmount.text = row.buyAmount?.let { AppUtils.formatNumber(it) } ?: ""
            holder.buyPrice.text = row.buyPrice?.let { AppUtils.formatNumber(it) } ?: ""
            holder.sellPrice.text = row.sellPrice?.let { AppUtils.formatNumber(it) } ?: ""
            holder.sellAmount.text = row.sellAmount?.let { AppUtils.formatNumber(it) } ?: ""
        }
    }
}
