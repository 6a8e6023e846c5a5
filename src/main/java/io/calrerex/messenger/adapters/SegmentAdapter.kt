/*
 * Shows a list of ViewState entries below a single header row, in one of two display modes chosen
 * by isRetrive. Position 0 always holds the header, whose title depends on where, and every later
 * position maps to items[position - 1]. In retrieve mode each row is colored by enabled and shows
 * no icon. Otherwise visible entries get a check icon and normal text, and the rest get red text.
 * Tapping a row reports the list index, not the adapter position, to itemClickListener.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import listeners.ItemClickListener

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.ViewState

class SegmentAdapter(var context: Context,
                     var items: List<ViewState>,
                     var isRetrive: Boolean,
                     myItemClickListener: ItemClickListener,
                     var where: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val ITEM_SEGMENT = 1
    val HEADER_SEGMENT = 2
    var itemClickListener: ItemClickListener = myItemClickListener

    override fun getItemCount(): Int {
        // The extra slot is for the header, so an empty items list still shows one header row.
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            HEADER_SEGMENT
        }else {
            ITEM_SEGMENT
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder.itemViewType == HEADER_SEGMENT) {
            val itemHolder = holder as HeaderViewHolder
            // A where of 0 selects the first title, and any other value selects the second.
            if (where == 0) {
                itemHolder.tv_title.text = context.getString(R.string.segment_list_title)
            } else {
                itemHolder.tv_title.text = context.getString(R.string.segment_list_title2)
            }
        }else if (holder.itemViewType == ITEM_SEGMENT) {
            val itemHolder = holder as ItemViewHolder

            // Position 0 is the header, so items are shifted by one
            var realIndex = i - 1
            var item = items[realIndex]
            itemHolder.tv_title.text = item.label

            // In retrieve mode the status icon is cleared in both branches, so only the text color
            // tells enabled rows from disabled ones.
            if (isRetrive) {
                if (item.enabled) {
                    itemHolder.iv_status.setImageBitmap(null)
                    itemHolder.tv_title.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                } else {
                    itemHolder.iv_status.setImageBitmap(null)
                    itemHolder.tv_title.setTextColor(ContextCompat.getColor(context, R.color.silver))
                }
            } else {
                if (item.visible) {
                    itemHolder.iv_status.setImageResource(R.mipmap.check_icon)
                    itemHolder.tv_title.setTextColor(ContextCompat.getColor(context, R.color.textColor))
                } else {
                    itemHolder.iv_status.setImageBitmap(null)
                    itemHolder.tv_title.setTextColor(ContextCompat.getColor(context, R.color.red))
                }
            }
            itemHolder.ll_box.setOnClickListener {
                // Reports realIndex, so tapping adapter position 3 passes 2, the row's index in
                // items.
                itemClickListener.onClicked(realIndex)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Picks the layout from the type set by getItemViewType, so each holder class only
        // receives rows of its own kind.
        if (viewType == HEADER_SEGMENT) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.header_segment, parent, false)
            return HeaderViewHolder(view)
        }else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_segment, parent, false)
            return ItemViewHolder(view)
        }
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var ll_box = v.findViewById<LinearLayout>(R.id.ll_box)
        var tv_title = v.findViewById<android.widget.TextView>(R.id.tv_title)
        var iv_status = v.findViewById<android.widget.ImageView>(R.id.iv_status)
    }

    /**
     * Reads tv_title from header_segment, which is a different layout from the one the row's
     * tv_title comes from.
     */
    class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_title = v.findViewById<android.widget.TextView>(R.id.tv_title)
    }
}
