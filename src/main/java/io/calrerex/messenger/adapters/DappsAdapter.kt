/*
 * Shows DappsForAdapter entries as three kinds of RecyclerView rows: a normal row with logo, title
 * and URL, a VIP row with one image, and a header row with text. Each item's type picks the layout
 * in onCreateViewHolder, and onBindViewHolder then fills whichever holder class it receives.
 * Images load through Glide with the adapter's context. Every row, headers included, reports its
 * index to the DappsClickListener when tapped.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import io.calrerex.messenger.R
import io.calrerex.messenger.models.dapps.DappsForAdapter
import listeners.DappsClickListener

class DappsAdapter(
    var context: Context,
    var list: ArrayList<DappsForAdapter>?,
    var listener: DappsClickListener
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * These are view-type codes. getItemViewType passes item.type straight through, so these
     * values must equal the ones stored in DappsForAdapter.type.
     */
    var type_normal = 1
    var type_vip = 2
    var type_header = 3

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Falls back to 3, the header code, when the list or the item lookup yields null.
        return list?.get(position)?.type ?: 3
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        var item = list?.get(i)

        // Binding branches on the holder's class, which onCreateViewHolder chose from the same
        // type, so each branch only touches views that its layout has.
        if (holder is DappsViewHolder) {
            holder.tv_dapps_name.text = item?.title ?: ""
            holder.tv_dapps_url.text = item?.url ?: ""
            Glide.with(context).load(item?.logo)
                .into(holder.img_dapps_logo)
        } else if (holder is DappsVIPViewHolder) {
            Glide.with(context).load(item?.image)
                .into(holder.img_dapps_vip)
        } else if (holder is DappsHeaderViewHolder) {
            holder.tv_title.text = item?.header ?: ""
        }
        // The index i is captured at bind time, so the listener gets the position the row had when
        // it was last bound.
        holder.itemView.setOnClickListener {
            listener.onDappsClicked(i)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Only codes 2 and 3 are matched here; 1 and any other value fall through to the normal
        // layout.
        if (viewType == type_vip) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dapps_vip, parent, false)
            return DappsVIPViewHolder(view)
        } else if (viewType == type_header) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_header_setting, parent, false)
            return DappsHeaderViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.show_dapps_item, parent, false)
        return DappsViewHolder(view)
    }

    class DappsViewHolder(view: View) : ViewHolder(view) {
        var img_dapps_logo = view.findViewById<RoundedImageView>(R.id.img_dapps_logo)
        var tv_dapps_name = view.findViewById<TextView>(R.id.tv_dapps_name)
        var tv_dapps_url = view.findViewById<TextView>(R.id.tv_dapps_url)
    }

    class DappsVIPViewHolder(view: View) : ViewHolder(view) {
        var img_dapps_vip = view.findViewById<RoundedImageView>(R.id.img_dapps_vip)
    }

    class DappsHeaderViewHolder(view: View) : ViewHolder(view) {
        var tv_title = view.findViewById<TextView>(R.id.tv_title)
    }
}
