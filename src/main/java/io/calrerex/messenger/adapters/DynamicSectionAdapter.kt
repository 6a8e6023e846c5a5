/*
 * Lists DynamicSectionsData entries as rows with a title button and a status label. The label's
 * colour and text follow metaStatus.status, and rows whose metaStatus.hide is true are collapsed.
 * Taps on the title button report the holder's current adapter position to the
 * SectionClickListener.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.calrerex.messenger.R
import io.calrerex.messenger.models.dynamicSections.DynamicSectionsData
import listeners.SectionClickListener

class DynamicSectionAdapter(
    var context: Context,
    var list: ArrayList<DynamicSectionsData>?,
    var listener: SectionClickListener
) : RecyclerView.Adapter<DynamicSectionAdapter.SectionViewHolder>() {
    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: SectionViewHolder, i: Int) {
        val item = list?.get(i)
        // Only an explicit true counts as done; a null item, metaStatus or status shows the
        // pending text.
        val done = item?.metaStatus?.status == true
        if (done) {
            holder.tv_status?.setBackgroundResource(R.drawable.green_bg)
            holder.tv_status.text = context.resources.getString(R.string.done)
        } else {
            // Restores the background the layout had when the holder was created, which undoes a
            // green_bg left behind by a recycled done row.
            holder.tv_status?.background = holder.defaultStatusBg
            holder.tv_status.text = context.resources.getString(R.string.pendingg)
        }
        val showHide = item?.metaStatus?.hide == true
        // The else branch is needed because a recycled holder may still be GONE from an earlier
        // hidden item.
        if (showHide) {
            holder.ll_alls?.visibility = View.GONE
        } else {
            holder.ll_alls?.visibility = View.VISIBLE
        }
        // The button is disabled for hidden rows; when hide is null it is enabled.
        holder.btn_title?.isEnabled = item?.metaStatus?.hide != true
        holder.btn_title.text = item?.title ?: ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.dynamic_section_item, parent, false)
        return SectionViewHolder(v, listener)
    }

    class SectionViewHolder(v: View, listener: SectionClickListener) :
        RecyclerView.ViewHolder(v) {
        val tv_status = v.findViewById<TextView>(R.id.tv_status_)
        /**
         * This is captured once, before any binding, so it keeps the layout's own background for
         * the pending state.
         */
        val defaultStatusBg = tv_status?.background
        val ll_alls = v.findViewById<LinearLayout>(R.id.ll_alls)
        val btn_title = v.findViewById<Button>(R.id.btn_title)
        init {
            btn_title.setOnClickListener {
                // adapterPosition is read at click time, so it reflects moves made since the row
                // was bound.
                listener.onItemClick(adapterPosition)
            }
        }
    }
}
