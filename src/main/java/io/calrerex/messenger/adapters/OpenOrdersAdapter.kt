/*
 * Lists the user's open exchange orders, showing each one's date, market pair, side, amount and
 * price. An order is a sell when its selling code equals base_code; otherwise it is a buy. For a
 * buy, the amount and price are recomputed from price_r with BigDecimal at seven decimals, rounded
 * down. Binding the last row asks endListener for more, and cancel reports the row position to
 * removeListener.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import listeners.EndListener
import listeners.ItemClickListener
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.AssetUtil
import io.calrerex.messenger.models.MyOfferItem
import io.calrerex.messenger.models.SharedPreferencesHandler
import java.math.BigDecimal
import java.math.RoundingMode

class OpenOrdersAdapter(
    var context: Context,
    var items: ArrayList<MyOfferItem>,
    var removeListener: ItemClickListener,
    var endListener: EndListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The counter asset is the side of the offer that is not the base asset
    private fun getCounterCode(offer: MyOfferItem): String {
        // If base_code matches the selling side, the counter is buying; otherwise it is selling. A
        // null code becomes an empty string, so the market reads "BASE / " instead of showing
        // "null".
        return if (offer.base_code == AssetUtil.getCode(offer.selling))
            AssetUtil.getCode(offer.buying) ?: ""
        else
            AssetUtil.getCode(offer.selling) ?: ""
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as ItemViewHolder
        val item = items[i]
        // The preference is read on every bind, so the date format follows the current isFa value.
        val isFa = SharedPreferencesHandler(context).isFa
        holder.tv_order_date.text =
            AppUtils.formatDate(item.lastModifiedTime, isFa)
        val priceCode = getCounterCode(item)
        holder.tv_price_code.text = priceCode
        holder.tv_market.text = "${item.base_code} / $priceCode"
        // This equals accepts a nullable receiver: a null selling code matches only a null
        // base_code, and otherwise the order falls to the buy branch.
        if (AssetUtil.getCode(item.selling).equals(item.base_code)) {
            holder.tv_order_type.text = context.getString(R.string.sell)
            holder.tv_order_type.setTextColor(context.resources.getColor(R.color.text_exchange_red))
            holder.tv_order_type.setBackgroundResource(R.drawable.bg_corner_red_sell)
            // The displayed total is amount plus matched; for example, amount 5 and matched 2 show
            // "7 / 2" after formatting. The price is item.price as given.
            val total_Amount = BigDecimal(item.amount).add(BigDecimal(item.matched))
            holder.tv_amount.text = AppUtils.formatAmount(total_Amount.toPlainString()) + " / " +
                    AppUtils.formatAmount(item.matched)
            holder.tv_price.text = AppUtils.formatAmount(item.price)
        } else {
            // For a buy, amount is converted through price_r as amount × numerator ÷ denominator,
            // truncated to 7 places. For example, amount 100 with 1/4 gives 25.0000000.
            val total_orderAmount =
                BigDecimal(item.amount).multiply(BigDecimal(item.price_r.numerator))
                    .divide(BigDecimal(item.price_r.denominator), 7, RoundingMode.DOWN)
            // Unit price is counter per base, e.g. 100 / 25 = 4.0000000; a zero total falls back
            // to d / n.
            val total_unitPrice = if (total_orderAmount.signum() == 0)
                // The inverse ratio is taken when the converted total is zero, so the else branch
                // never divides by zero. For example, 1/4 gives 4.0000000.
                BigDecimal(item.price_r.denominator).divide(
                    BigDecimal(item.price_r.numerator),
                    7,
                    RoundingMode.DOWN
                )
            else BigDecimal(item.amount).divide(
                total_orderAmount,
                7,
                RoundingMode.DOWN
            )
            holder.tv_order_type.text = context.getString(R.string.buy)
            holder.tv_order_type.setTextColor(context.resources.getColor(R.color.bg_exchange_green))
            holder.tv_order_type.setBackgroundResource(R.drawable.bg_corner_green_buy)
            // The converted total, not the raw amount, is added to matched; for example, 25 plus 5
            // shows "30 / 5".
            val ret_totalOrderAmount = total_orderAmount.add(BigDecimal(item.matched))
            holder.tv_amount.text =
                AppUtils.formatAmount(ret_totalOrderAmount.toPlainString()) + " / " +
                        AppUtils.formatAmount(item.matched)
            holder.tv_price.text = AppUtils.formatAmount(total_unitPrice.toPlainString())
        }
        if (i == items.size - 1)
            // This runs only when the final row binds, one row later than MyOffersAdapter, and
            // again each time that row is rebound.
            endListener.endList()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_offer, viewGroup, false)
        return ItemViewHolder(v, removeListener)
    }

    class ItemViewHolder(v: View, removeListener: ItemClickListener) : RecyclerView.ViewHolder(v) {
        var tv_amount = v.findViewById<TextView>(R.id.tv_amount)
        var tv_price = v.findViewById<TextView>(R.id.tv_price)
        var tv_price_code = v.findViewById<TextView>(R.id.tv_price_code)
        var tv_order_date = v.findViewById<TextView>(R.id.tv_order_date)
        var tv_order_type = v.findViewById<TextView>(R.id.tv_order_type)
        var tv_market = v.findViewById<TextView>(R.id.tv_market)
        var btn_cancel = v.findViewById<Button>(R.id.btn_cancel)

        /**
         * The position is read at click time, so a recycled holder reports its current row; it can
         * be RecyclerView.NO_POSITION during removal.
         */
        init {
            btn_cancel.setOnClickListener {
                removeListener.onClicked(adapterPosition)
            }
        }

    }
}
