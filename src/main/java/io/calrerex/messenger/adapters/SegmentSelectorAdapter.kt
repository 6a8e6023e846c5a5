/*
 * Shows a tickable list of segments in a RecyclerView, with one header row at position 0 and one
 * row per item after it. Whether mode equals SelectSegmentActivity.paySkycMode decides both the
 * header text and which item codes get a checkbox. A tick writes the new state into the item and
 * passes the item's index, not the adapter position, to the click listener. The secondary
 * constructor wraps SegmentOptions in a read-only list that builds a new SegmentItem on every
 * access, so the state lives in the options and the wrapped listener flips it there.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import listeners.ItemClickListener
import io.calrerex.messenger.helpers.SegmentOptions
import io.calrerex.messenger.interfaces.MyItemClickListener
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.kyc.SelectSegmentActivity
import segments.SegmentItem

class SegmentSelectorAdapter(
    var context: Context,
    var items: List<SegmentItem>,
    var mode: String,
    var onMyItemClickListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The old selector's form (SegmentSelectorActivity): its own rows, read live, one per option; a filled-in
     * segment can be ticked, and each tick flips the option's selection.
     */
    constructor(context: Context, options: List<SegmentOptions>, listener: MyItemClickListener) : this(context,
        object : AbstractList<SegmentItem>() {
            override val size get() = options.size
            // Each read builds a fresh item from the option's current fields. Its code is "1" when
            // the option has data and "-" when it does not. Mode is "" here, so the non-pay rules
            // below apply: "1" rows are tickable and "-" rows are greyed out. A write to selected
            // on such an item is lost, which is why the listener flips isSelected on the option
            // itself.
            override fun get(index: Int) = options[index].let { SegmentItem(null, it.tag, if (it.existData) "1" else "-", it.label, null, it.isSelected, null) }
        }, "", ItemClickListener { options[it].isSelected = !options[it].isSelected; listener.onClicked(it) })

    /**
     * These view-type ids are compared against holder.itemViewType in onBindViewHolder and against
     * viewType in onCreateViewHolder.
     */
    val ITEM_SEGMENT = 1
    val HEADER_SEGMENT = 2

    /**
     * The header adds one row, so 3 items give 4 rows and positions 1 to 3 map to items 0 to 2.
     */
    override fun getItemCount() = items.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) HEADER_SEGMENT else ITEM_SEGMENT

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        when (holder.itemViewType) {
            HEADER_SEGMENT -> {
                holder as HeaderViewHolder
                if (mode == SelectSegmentActivity.paySkycMode)
                    holder.tv_title.text = context.getString(R.string.title_send_to_merchant)
                else
                    holder.tv_title.text = context.getString(R.string.KYCSendDesc)
            }
            ITEM_SEGMENT -> {
                holder as ItemViewHolder

                // row 0 is the header, so item rows are shifted by one
                val item = items[i - 1]
                holder.tv_title.text = item.title

                // Detaching first stops the isChecked writes below from firing a listener that a
                // recycled holder kept from its earlier position, which would write into the wrong
                // item.
                holder.checkbox.setOnCheckedChangeListener(null)
                // In pay mode only codes starting with "0" are tickable. Otherwise codes starting
                // with "0" or "1" are. For example, code "12" is grey with no checkbox in pay mode
                // but tickable in the other mode. Hidden checkboxes are forced unchecked so no
                // recycled tick shows through.
                if (mode == SelectSegmentActivity.paySkycMode) {
                    if (item.code.startsWith("0")) {
                        holder.checkbox.isChecked = item.selected ?: false
                        holder.checkbox.visibility = View.VISIBLE
                        holder.tv_title.setTextColor(ContextCompat.getColor(context, R.color.textColor))
                    } else {
                        holder.checkbox.isChecked = false
                        holder.checkbox.visibility = View.GONE
                        holder.tv_title.setTextColor(ContextCompat.getColor(context, R.color.silver))
                    }
                } else {
                    if (item.code.startsWith("0") || item.code.startsWith("1")) {
                        holder.checkbox.isChecked = item.selected ?: false
                        holder.checkbox.visibility = View.VISIBLE
                        holder.tv_title.setTextColor(ContextCompat.getColor(context, R.color.textColor))
                    } else {
                        holder.checkbox.isChecked = false
                        holder.checkbox.visibility = View.GONE
                        holder.tv_title.setTextColor(ContextCompat.getColor(context, R.color.silver))
                    }
                }


                // The lambda captures i from this bind. It reports i - 1 so the listener's index
                // matches items, and this holds only until the holder is rebound.
                holder.checkbox.setOnCheckedChangeListener { compoundButton, checked ->
                    items[i - 1].selected = checked
                    onMyItemClickListener.onClicked(i - 1)
                }
            }
        }
    }

    /**
     * Any view type other than the header inflates the item layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_SEGMENT -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.header_segment, viewGroup, false)
                HeaderViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.item_selector_segment, viewGroup, false)
                ItemViewHolder(view)
            }
        }
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var ll_box: LinearLayout = v.findViewById(R.id.ll_box)
        var tv_title: TextView = v.findViewById(R.id.tv_title)
        var checkbox: CheckBox = v.findViewById(R.id.checkbox)
    }

    class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_title: TextView = v.findViewById(R.id.tv_title)
    }
}
