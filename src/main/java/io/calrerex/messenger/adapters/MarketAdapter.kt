/*
 * Shows a market list that mixes header rows and market rows in one RecyclerView, chosen per item
 * by MarketItem.type. getItemViewType passes that type to onCreateViewHolder, which inflates the
 * title layout for type_counter (0) and the market layout for any other value. onBindViewHolder
 * then tells the two apart by holder class. Market rows load both asset icons by lowercased symbol
 * through Glide, show the pair and price, and color the 24-hour change green when zero or positive
 * and red when negative. Clicks on a market row report the adapter position to the shared
 * ItemClickListener.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import listeners.ItemClickListener
import io.calrerex.messenger.R
import io.calrerex.messenger.models.MarketItem
import java.util.ArrayList
import java.util.Locale

class MarketAdapter(
    var context: Context,
    var items: ArrayList<MarketItem>,
    var clickListener: ItemClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * An item whose type equals type_counter becomes a title row; any other value gets a market
     * row.
     */
    var type_counter: Int = 0
    var type_market: Int = 1

    override fun getItemCount(): Int {
        return items.size
    }

    class ItemTitleViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_code = v.findViewById<TextView>(R.id.tv_code)
    }

    /**
     * The listener is set once when the row is created; adapterPosition is read at click time, so
     * it gives the row's current place after moves, and NO_POSITION (-1) if the row is no longer
     * bound.
     */
    class ItemMarketViewHolder(v: View, clickListener: ItemClickListener) :
        RecyclerView.ViewHolder(v) {
        var tv_percentage = v.findViewById<TextView>(R.id.tv_percentage)
        var tv_price = v.findViewById<TextView>(R.id.tv_price)
        var tv_market = v.findViewById<TextView>(R.id.tv_market)
        var iv_counter = v.findViewById<RoundedImageView>(R.id.iv_counter)
        var iv_base = v.findViewById<RoundedImageView>(R.id.iv_base)
        var ll_market = v.findViewById<LinearLayout>(R.id.ll_market).apply {
            setOnClickListener {
                clickListener.onClicked(adapterPosition)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is ItemTitleViewHolder) {
            // A title row shows the item's counter field as its heading.
            holder.tv_code.text = items[i].counter
        } else {
            val viewHolder = holder as ItemMarketViewHolder
            val item: MarketItem = items[i]
            // Lowercasing with Locale.ROOT maps symbols the same way under any device locale, for
            // example "BTC" gives "btc"; the placeholder shows while the image loads.
            val logo: String? = item.base?.lowercase(Locale.ROOT)
            Glide.with(context).load("https://cdn.example/assets/icons/asset/$logo/2x.png")
                .placeholder(R.drawable.white_logo)
                .into(viewHolder.iv_base)
            val logo1: String? = item.counter?.lowercase(Locale.ROOT)

            Glide.with(context).load("https://cdn.example/assets/icons/asset/$logo1/2x.png")
                .placeholder(R.drawable.white_logo)
                .into(viewHolder.iv_counter)
            // For example, base "BTC" and counter "USDT" show as BTC/USDT.
            viewHolder.tv_market.text = item.base + "/" + item.counter
            viewHolder.tv_price.text = item.price
            // The elvis binds before the comparison, so a null change counts as 0.0. "2.5" shows
            // "+2.5" in green; null or "0" takes the zero branch, which shows the raw text or "0"
            // in green; "-1.2" shows as given in red. Each branch sets both color and background
            // because a recycled row keeps whatever its last bind set.
            if (item.divergence_24h?.toDouble() ?: 0.0 > 0.0) {
                viewHolder.tv_percentage.text = "+${item.divergence_24h}"
                viewHolder.tv_percentage.setTextColor(context.resources.getColor(R.color.bg_exchange_green))
                viewHolder.tv_percentage.setBackgroundResource(R.drawable.bg_corner_green_buy)
            } else if (item.divergence_24h?.toDouble() ?: 0.0 == 0.0) {
                viewHolder.tv_percentage.text = item.divergence_24h ?: "0"
                viewHolder.tv_percentage.setTextColor(context.resources.getColor(R.color.bg_exchange_green))
                viewHolder.tv_percentage.setBackgroundResource(R.drawable.bg_corner_green_buy)
            } else {
                viewHolder.tv_percentage.text = item.divergence_24h
                viewHolder.tv_percentage.setTextColor(context.resources.getColor(R.color.text_exchange_red))
                viewHolder.tv_percentage.setBackgroundResource(R.drawable.bg_corner_red_sell)
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the item's type as returned by getItemViewType.
        if (viewType === type_counter) {
            val v1 = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_market_title, parent, false)
            return ItemTitleViewHolder(v1)
        }
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_market, parent, false)
        return ItemMarketViewHolder(v, clickListener)
    }


}
