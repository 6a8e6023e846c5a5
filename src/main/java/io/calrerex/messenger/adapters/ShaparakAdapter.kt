/*
 * Shows a list of orders given as JSON objects. Each row shows the amount, asset code, order id,
 * price with a currency label, date and a status badge. Each row's JSON is re-wrapped in
 * JsonRequestBody to read its fields. Binding the second-to-last row calls endListener.endList so
 * the caller can append more items, and a tap on a row reports its position to listener. A row
 * slides in from the left only the first time a position beyond any earlier one is bound.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import json.JsonRequestBody
import listeners.EndListener
import listeners.ItemClickListener
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.SettingsHelper
import java.math.BigDecimal
import java.math.RoundingMode

class ShaparakAdapter(
    var context: Context,
    var items: ArrayList<JsonObject>,
    myItemClickListener: ItemClickListener,
    private val endListener: EndListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val ITEM_TYPE = 1

    /**
     * This is the highest position animated so far. It starts at -1 so that position 0 also
     * animates.
     */
    private var lastPosition = -1
    var listener: ItemClickListener = myItemClickListener

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = ITEM_TYPE

    /**
     * Positions at or below lastPosition skip the animation, so scrolling back up or rebinding a
     * row does not replay it.
     */
    private fun setAnimation(viewToAnimate: View, position: Int) {
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {

        when (holder.itemViewType) {
            ITEM_TYPE -> {
                // Any failure while loading or starting the animation is swallowed so the row
                // still gets bound.
                try {
                    setAnimation(holder.itemView, i)
                } catch (e: Exception) {
                }
                holder as ItemViewHolder

                val json = items[i]
                val data = JsonRequestBody(json.toString())

                // A missing amount counts as "0.0". Dividing by 1 only rescales to 7 decimals with
                // HALF_DOWN: "12.123456789" becomes "12.1234568" and "5" becomes "5.0000000"
                // before thousands grouping.
                holder.tv_amount.text = AppUtils.formatThousands(
                    BigDecimal(data.getString("amount") ?: "0.0").divide(
                        BigDecimal(1),
                        7,
                        RoundingMode.HALF_DOWN
                    ).toPlainString()
                )

                holder.tv_assetCode.text = data.getString("code")
                holder.tv_orderId.text = data.getString("order_id")

                // The price is read as a number and formatted by formatPrice. The only difference
                // between the branches is the label: the Persian word for rial when the app is set
                // to Persian, and "(IRR)" otherwise.
                if (SettingsHelper.getInstance().isPersian())
                    holder.tv_price.text =
                        AppUtils.formatPrice(data.getNumber("price").toString()) + " (ریال) "
                else
                    holder.tv_price.text =
                        AppUtils.formatPrice(data.getNumber("price").toString()) + " (IRR) "

                holder.tv_date.text = data.getString("created_at")

                // Status "-1", "0", "1" and "2" each pick a badge drawable. "1" uses dark text and
                // the rest white. Any other value shows its text in dark with no badge.
                when (data.getString("status")) {
                    "-1" -> {
                        holder.tv_status.text = data.getString("status_text")
                        holder.tv_status.setBackgroundResource(R.drawable.status11)
                        holder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    }
                    "0" -> {
                        holder.tv_status.text = data.getString("status_text")
                        holder.tv_status.setBackgroundResource(R.drawable.status0)
                        holder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    }
                    "1" -> {
                        holder.tv_status.text = data.getString("status_text")
                        holder.tv_status.setBackgroundResource(R.drawable.status1)
                        holder.tv_status.setTextColor(Color.parseColor("#061B37"))
                    }
                    "2" -> {
                        holder.tv_status.text = data.getString("status_text")
                        holder.tv_status.setBackgroundResource(R.drawable.status2)
                        holder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    }
                    else -> {
                        holder.tv_status.text = data.getString("status_text")
                        // Resource 0 clears any badge a recycled row still carries from an earlier
                        // status.
                        holder.tv_status.setBackgroundResource(0)
                        holder.tv_status.setTextColor(Color.parseColor("#061B37"))
                    }
                }

                // With 20 items this fires when position 18 is bound. It fires again each time
                // that row is rebound, and never when there is only one item, since size - 2 is
                // then -1.
                if (i == items.size - 2)
                    endListener.endList()

                // The lambda captures i from this bind, so the reported position is only as
                // current as the last bind of this holder.
                holder.ll_box.setOnClickListener {
                    listener.onClicked(i)
                }
            }
        }
    }

    /**
     * Every view type inflates the same layout, because getItemViewType only ever returns
     * ITEM_TYPE.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shaparak, parent, false)
        return ItemViewHolder(view)
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var ll_box: LinearLayout = v.findViewById(R.id.ll_box)
        var tv_amount: TextView = v.findViewById(R.id.tv_amount)
        var tv_orderId: TextView = v.findViewById(R.id.tv_orderId)
        var tv_assetCode: TextView = v.findViewById(R.id.tv_assetCode)
        var tv_price: TextView = v.findViewById(R.id.tv_price)
        var tv_status: TextView = v.findViewById(R.id.tv_status)
        var tv_date: TextView = v.findViewById(R.id.tv_date)
    }
}
