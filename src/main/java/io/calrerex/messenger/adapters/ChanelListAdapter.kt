/*
 * Binds stored channel records into a RecyclerView with one row layout: name, shortened creator
 * and joiner keys, each side's share volume with its asset code, and a status badge chosen from
 * the agreement code. Rows where the current account is the creator or the joiner get a different
 * background, and the same check sets the flag passed to MyItemClickListener when a row's box is
 * tapped. A tap on the remove icon passes the row position to the ItemClickListener.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import listeners.ItemClickListener
import hb.MyItemClickListener
import io.calrerex.messenger.R
import io.calrerex.messenger.database.tables.room.RoomChannelModel
import io.calrerex.messenger.helpers.AppUtils

class ChanelListAdapter(
    var context: Context,
    var items: ArrayList<RoomChannelModel>,
    myItemClickListener: MyItemClickListener,
    onMyItemListener: ItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every position returns this type, so the check in onBindViewHolder always passes and
     * onCreateViewHolder always builds an ItemViewHolder.
     */
    val ITEM_TYPE = 1
    var listener: MyItemClickListener = myItemClickListener
    var removeListener: ItemClickListener = onMyItemListener

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return ITEM_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder.itemViewType == ITEM_TYPE) {
            holder as ItemViewHolder
            val item = items.get(i)
            holder.tv_name.text = item.name
            // Keys are cut to their first six characters and a null key shows as empty text; the
            // substring call needs a key of at least six characters.
            holder.tv_creator_address.text = item.creatorPublic?.substring(0, 6) ?: ""
            holder.tv_joiner_address.text = item.joinerPublic?.substring(0, 6) ?: ""
            // The text is the volume's string form, then a space, then the asset short code.
            holder.tv_creator_share_volume.text =
                item.creatorShareVolume.toString() + " " + item.assetShortCode
            holder.tv_joiner_share_volume.text =
                item.joinerShareVolume.toString() + " " + item.assetShortCode

            // A null agreement is treated as "0", pending. Each branch sets the text, background,
            // text colour and remove icon visibility, so recycled rows are fully reset. A code
            // outside "0" to "5" matches no branch and leaves all four as the view last showed
            // them.
            when (item.agreement
                ?: "0") {
                "0" -> {//Pending
                    holder.tv_status.text = context?.getString(R.string.Pending)
                    holder.tv_status.setBackgroundResource(R.drawable.status1)
                    holder.tv_status.setTextColor(Color.parseColor("#061B37"))
                    holder.iv_remove.visibility=View.GONE
                }
                "1" -> {//Active
                    holder.tv_status.text = context?.getString(R.string.active)
                    holder.tv_status.setBackgroundResource(R.drawable.status0)
                    holder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    holder.iv_remove.visibility=View.GONE
                }
                "2" -> {//Ended
                    holder.tv_status.text = context?.getString(R.string.ended)
                    holder.tv_status.setBackgroundResource(R.drawable.status2)
                    holder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    holder.iv_remove.visibility=View.GONE
                }
                "3" -> {//Cheat
                    holder.tv_status.text = context?.getString(R.string.cheat)
                    holder.tv_status.setBackgroundResource(R.drawable.status11)
                    holder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    holder.iv_remove.visibility=View.GONE
                }
                "4" -> {//Withdraw
                    holder.tv_status.text = context?.getString(R.string.withdraw)
                    holder.tv_status.setBackgroundResource(R.drawable.status2)
                    holder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    holder.iv_remove.visibility=View.GONE
                }
                "5" -> {//Closed
                    holder.tv_status.text = context?.getString(R.string.closed)
                    holder.tv_status.setBackgroundResource(R.drawable.status11)
                    holder.tv_status.setTextColor(Color.parseColor("#ffffff"))
                    // Closed is the only status that shows the remove icon.
                    holder.iv_remove.visibility=View.VISIBLE
                }
            }

            // Highlights rows where the current account takes part as either creator or joiner;
            // the holder's click handler repeats the same comparison.
            if (AppUtils.getCurrentPublic().equals(item.creatorPublic) || AppUtils.getCurrentPublic().equals(item.joinerPublic))
                holder.ll_c_j.setBackgroundResource(R.color.navyBlue1)
            else
                holder.ll_c_j.setBackgroundResource(R.color.disable)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_chanel, parent, false)
        return ItemViewHolder(view, listener, items, removeListener)
    }

    /**
     * Holders keep the list object passed in at creation. Changing that list in place is seen by
     * existing holders, but assigning a new list to the adapter's items property leaves them
     * reading the old one.
     */
    class ItemViewHolder(
        v: View,
        listener: MyItemClickListener,
        items: ArrayList<RoomChannelModel>,
        removeListener: ItemClickListener
    ) :
        RecyclerView.ViewHolder(v) {
        var tv_name = v.findViewById<TextView>(R.id.tv_name)
        var tv_status = v.findViewById<TextView>(R.id.tv_status)
        var tv_joiner_share_volume = v.findViewById<TextView>(R.id.tv_joiner_share_volume)
        var tv_creator_share_volume = v.findViewById<TextView>(R.id.tv_creator_share_volume)
        var tv_joiner_address = v.findViewById<TextView>(R.id.tv_joiner_address)
        var tv_creator_address = v.findViewById<TextView>(R.id.tv_creator_address)
        var ll_box = v.findViewById<LinearLayout>(R.id.ll_box)
        var ll_c_j = v.findViewById<LinearLayout>(R.id.ll_c_j)
        var iv_remove=v.findViewById<ImageView>(R.id.iv_remove)

        init {
            // Reads the item at the holder's current adapterPosition when the click happens and
            // tells the listener whether the current account is its creator or joiner.
            ll_box.setOnClickListener {
                if (AppUtils.getCurrentPublic().equals(items.get(adapterPosition).creatorPublic) || AppUtils.getCurrentPublic().equals(items.get(
                        adapterPosition
                    ).joinerPublic)
                )
                    listener.onClicked(this.adapterPosition, true)
                else
                    listener.onClicked(this.adapterPosition, false)
            }

            // onBindViewHolder makes this icon visible only for closed channels; the tap forwards
            // just the position.
            iv_remove.setOnClickListener {
                removeListener.onClicked(this.adapterPosition)
            }

        }

    }


}
