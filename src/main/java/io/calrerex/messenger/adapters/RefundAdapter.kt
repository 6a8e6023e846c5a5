/*
 * Shows a scrolling list of refund records, each a JsonObject, in a single card layout.
 * onCreateViewHolder inflates item_refund into ItemViewHolder, and onBindViewHolder reads each
 * record's fields by key to fill the price, amount, asset code, tracking code, date and a status
 * badge. Rows slide in when their position passes the furthest one animated so far, which
 * lastPosition tracks. Binding the second-to-last row calls endListener so that more records can
 * be added to items. Tapping a row's box reports its index to listener.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject

import json.JsonRequestBody

import listeners.EndListener
import listeners.ItemClickListener

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

class RefundAdapter(var context: Context,
                    var items: ArrayList<JsonObject>,
                    myItemClickListener: ItemClickListener,
                    private var endListener: EndListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is the only view type. getItemViewType returns it for every position, so the check in
     * onBindViewHolder always passes.
     */
    val ITEM_TYPE = 1
    var listener: ItemClickListener = myItemClickListener
    /**
     * Holds the highest position animated so far. Starting at -1 lets position 0 animate on its
     * first bind.
     */
    private var lastPosition = -1
    var manager = AssetRegistry.getInstance()
    /**
     * Only a new furthest position slides in. For example, after binding 0 to 5, binding 3 again
     * does nothing, while binding 6 animates and sets lastPosition to 6.
     */
    private fun setAnimation(view: View, position: Int) {
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left)
            view.startAnimation(animation)
            lastPosition = position
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return ITEM_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder.itemViewType == ITEM_TYPE) {
            try {
                val animatedItemViewHolder = holder.itemView
                setAnimation(animatedItemViewHolder, i)
            } catch (e: Exception) {
            }

            val itemHolder = holder as ItemViewHolder
            // Each bind parses the row again from the JsonObject's text, and every lookup below
            // goes through this wrapper.
            val json = JsonRequestBody(items[i].toString())
            // An exception anywhere in this block skips the remaining assignments for this row,
            // and those views keep their earlier values.
            try {
                // Rows of type "normal" show refund_price with the IRR label and the normal
                // header. Every other type shows sum_package with no currency suffix and the other
                // header.
                if (json.getString("type").equals("normal")) {
                    itemHolder.amount_txt.text = context.resources.getString(R.string.amountt)
                    itemHolder.tv_price.text = AppUtils.formatNumber(json.get("refund_price").toString()) + " " + context.resources.getString(R.string.IRR)
                    itemHolder.ly_header.background = context.resources.getDrawable(R.drawable.bg_shaparak_top_normal)
                } else {
                    itemHolder.amount_txt.text = context.resources.getString(R.string.packagee)
                    itemHolder.tv_price.text = AppUtils.formatNumber(json.get("sum_package").toString())
                    itemHolder.ly_header.background = context.resources.getDrawable(R.drawable.bg_shaparak_top)
                }
                // Whichever branch runs, the amount is rescaled to seven decimals with HALF_DOWN
                // before formatAmount, and the code follows in parentheses. For example,
                // "1.23456785" becomes 1.2345678, "1.23456786" becomes 1.2345679 and "2" becomes
                // 2.0000000.
                if (json.getString("type").equals("normal")) {
                    if (manager.getDecimalCount(json.getString("amount").toString()) > manager.getAssetDecimal(json.getString("code"))) {
                        itemHolder.tv_amount.text = AppUtils.formatAmount(BigDecimal((json.getString("amount")
                                ?: "0.0")).divide(BigDecimal(1), 7, RoundingMode.HALF_DOWN).toPlainString()) + " (" + json.getString("code") + ")"
                    } else {
                        itemHolder.tv_amount.text = AppUtils.formatAmount(BigDecimal(json.getString("amount")
                                ?: "0.0").divide(BigDecimal(1), 7, RoundingMode.HALF_DOWN).toPlainString()) + " (" + json.getString("code") + ")"
                    }
                } else {
                    // Uses toPlainString, so 0.0000001 at scale 7 comes out as "0.0000001".
                    if (manager.getDecimalCount(json.getString("sum_package").toString()) > manager.getAssetDecimal(json.getString("code"))) {
                        itemHolder.tv_amount.text = AppUtils.formatAmount(BigDecimal(json.getString("sum_package")
                                ?: "0.0").divide(BigDecimal(1), 7, RoundingMode.HALF_DOWN).toPlainString()) + " (" + json.getString("code") + ")"
                    } else {
                        // When the decimal count does not exceed the asset's, sum_package is shown
                        // exactly as received, without formatAmount.
                        itemHolder.tv_amount.text = json.getString("sum_package") + " (" + json.getString("code") + ")"
                    }
                }
                itemHolder.tv_assetCode.text = json.getString("code")
                itemHolder.tv_orderId.text = json.getString("tracking_code")
                itemHolder.tv_date.text = json.getString("created_at")
                // Status values are compared as strings. Any other value leaves tv_status with the
                // text, background and color of its previous bind. Only "-1" uses dark text, and
                // "-2" and "-3" look identical.
                when (json.getString("status")) {
                    "0" -> {
                        itemHolder.tv_status.text = json.getString("status_text")
                        itemHolder.tv_status.setBackgroundResource(R.drawable.status0)
                        itemHolder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    }
                    "1" -> {
                        itemHolder.tv_status.text = json.getString("status_text")
                        itemHolder.tv_status.setBackgroundResource(R.drawable.status_deposit)
                        itemHolder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    }
                    "-1" -> {
                        itemHolder.tv_status.text = json.getString("status_text")
                        itemHolder.tv_status.setBackgroundResource(R.drawable.status1)
                        itemHolder.tv_status.setTextColor(Color.parseColor("#061B37"))
                    }
                    "-2" -> {
                        itemHolder.tv_status.text = json.getString("status_text")
                        itemHolder.tv_status.setBackgroundResource(R.drawable.status_reject_deposit)
                        itemHolder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    }
                    "-3" -> {
                        itemHolder.tv_status.text = json.getString("status_text")
                        itemHolder.tv_status.setBackgroundResource(R.drawable.status_reject_deposit)
                        itemHolder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    }
                }
            } catch (e: java.lang.Exception) {
            }

            // Binding the second-to-last row asks the listener for more items
            try {
                // With 20 items this fires when index 18 is bound, and again each time that row is
                // rebound. With one item the target is -1, so it never fires.
                if (i == items.size - 2) {
                    endListener.endList()
                }
            } catch (e: java.lang.Exception) {
            }

            // The lambda captures i as it was at bind time.
            itemHolder.ll_box.setOnClickListener { listener.onClicked(i) }

        }
    }

    /**
     * Inflates item_refund whatever viewType is, which matches the single type getItemViewType
     * returns.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_refund, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Each child view is looked up once, when the holder is created, so a bind only sets values.
     */
    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var ll_box = v.findViewById<LinearLayout>(R.id.ll_box)
        var tv_amount = v.findViewById<android.widget.TextView>(R.id.tv_amount)
        var tv_orderId = v.findViewById<android.widget.TextView>(R.id.tv_orderId)
        var tv_assetCode = v.findViewById<android.widget.TextView>(R.id.tv_assetCode)
        var tv_price = v.findViewById<android.widget.TextView>(R.id.tv_price)
        var tv_status = v.findViewById<android.widget.TextView>(R.id.tv_status)
        var amount_txt = v.findViewById<android.widget.TextView>(R.id.amount_txt)
        var ly_header = v.findViewById<LinearLayout>(R.id.ly_header)
        var tv_date = v.findViewById<android.widget.TextView>(R.id.tv_date)
    }
}
