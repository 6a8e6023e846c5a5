/*
 * Shows a history of IRT account effects under a single header row. getItemCount adds one row for
 * the header, and getItemViewType makes position 0 the header. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills only item rows, reading items[i - 1]. Each effect's
 * type string chooses the row style: a credit becomes a deposit with a green dot, a debit becomes
 * a cash withdrawal with a red dot, and a trade gets a grey label naming both assets plus the
 * amount of the IRT side. Any other type sets nothing on the row.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.AmountFormatter
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.tokendetailsitem.EffectsResponseModel
import java.math.BigDecimal

class IrtAdapter(var context: Context, var items: ArrayList<EffectsResponseModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids that getItemViewType returns and onCreateViewHolder matches.
     */
    var HEADER_TYPE = 0
        private set
    val ITEM_TYPE = 1

    /**
     * Raw effect type strings compared against model.type to pick the row style.
     */
    private val debit = "account_debited"
    private val credit = "account_credited"
    private val trade = "trade"

    override fun getItemCount(): Int {
        // Example: 4 effects give 5 rows, with the header at 0 and the effects at 1 to 4.
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) return HEADER_TYPE
        return ITEM_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Header rows are not bound; their layout is shown as inflated.
        if (holder.itemViewType == ITEM_TYPE) {
//            Right there's always an offset in index of items, because first item is our header
            val model = items[i - 1]
            holder as ItemViewHolder
            DebugLog.log("res info : $model")
            // A null type matches none of the three branches.
            if (model.type.equals(credit))
            {
                holder.tv_type.text = context.resources.getString(R.string.deposit)
                // Restores the layout's original text colours, because a trade row may have set
                // grey on this recycled TextView.
                holder.tv_type.setTextColor(holder.type_colors)
                holder.dot_view_color.background = context.resources.getDrawable(R.drawable.dot_green)
                holder.tv_amount.setTextColor(context.resources.getColor(R.color.toast_success))
                // The amount is parsed as a BigDecimal and its fraction dropped before formatting,
                // so "1500.75" becomes "1500" followed by the IRT label.
                holder.tv_amount.text = AppUtils.formatNumber(BigDecimal(model.amount).toBigInteger().toString()) + " " + context.getString(R.string.IRT)
                // The date is formatted with the flag returned by isFa().
                holder.tv_date.text = AppUtils.formatDate(model.created_at, SharedPreferencesHandler(null).isFa())
            }
            else if (model.type.equals(debit))
            {
                holder.tv_type.text = context.resources.getString(R.string.cash_withdraw)
                holder.tv_type.setTextColor(holder.type_colors)
                holder.dot_view_color.background = context.resources.getDrawable(R.drawable.dot_red)
                holder.tv_amount.setTextColor(context.resources.getColor(R.color.toast_error))
                holder.tv_amount.text = AppUtils.formatNumber(BigDecimal(model.amount).toBigInteger().toString()) + " " + context.getString(R.string.IRT)
                holder.tv_date.text = AppUtils.formatDate(model.created_at, SharedPreferencesHandler(null).isFa())
            }
            else if (model.type.equals(trade))
            {
                // An asset of type "native" is displayed as PMN; otherwise its code is used, and
                // the !! throws if that code is null.
                val soldAsset = if (model.sold_asset_type.equals("native")) "PMN" else model.sold_asset_code!!
                val boughtAsset = if (model.bought_asset_type.equals("native")) "PMN" else model.bought_asset_code!!
                // Only the IRT side's amount is shown; when neither side is IRT, tv_amount text is
                // not set.
                if (soldAsset == "IRT")
                {
                    val amount: String = model.sold_amount?.toDouble().toString()
                    holder.tv_amount.text = AppUtils.formatDecimal(amount.toDouble())
                }
                else if (boughtAsset == "IRT")
                {
                    val amount: String = model.bought_amount?.toDouble().toString()
                    holder.tv_amount.text = AppUtils.formatDecimal(amount.toDouble())
                }

                // The template receives the sold asset code first and the bought asset code
                // second, each passed through AmountFormatter.displayAssetCode.
                holder.tv_type.text = java.lang.String.format(context.getString(R.string.trade_item_template), AmountFormatter.displayAssetCode(soldAsset), AmountFormatter.displayAssetCode(boughtAsset))
                holder.dot_view_color.background = context.resources.getDrawable(R.drawable.colored_dot)

                // Trade rows set both colours explicitly, while credit and debit rows reset
                // tv_type from type_colors.
                holder.tv_amount.setTextColor(context.resources.getColor(R.color.grey_text))
                holder.tv_type.setTextColor(context.resources.getColor(R.color.grey_text))

                holder.tv_date.text = AppUtils.formatDate(model.created_at, SharedPreferencesHandler(null).isFa())
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than HEADER_TYPE gets the item layout.
        return when (viewType) {
            HEADER_TYPE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_header_irt_history, parent, false)
                HeaderViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_irt_history, parent, false)
                ItemViewHolder(v)
            }
        }
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_amount: TextView
        var tv_date: TextView
        var tv_type: TextView
        var dot_view_color: View
        /**
         * Captured at creation from the freshly inflated layout, before any bind changes the
         * colour.
         */
        var type_colors: android.content.res.ColorStateList

        init {
            tv_amount = v.findViewById(R.id.tv_amount_irt)
            tv_date = v.findViewById(R.id.tv_date_irt)
            tv_type = v.findViewById(R.id.tv_type)
            dot_view_color = v.findViewById(R.id.view_type_color)
            type_colors = tv_type.textColors
        }
    }

    /**
     * Has no fields, because nothing in the header is bound.
     */
    class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
