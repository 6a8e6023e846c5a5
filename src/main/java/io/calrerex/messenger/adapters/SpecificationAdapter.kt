/*
 * Shows InvoiceItem entries as rows of item_invoice, with each item's key in tv_title and its
 * value in tv_value. There is one row per list entry.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.InvoiceItem
import java.util.ArrayList

class SpecificationAdapter(var context: Context, var items: ArrayList<InvoiceItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates ItemViewHolder.
            var holder = holder as ItemViewHolder;
            holder.tv_value.text = items[position].value;
            holder.tv_title.text = items[position].key
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_invoice, parent, false)
        return ItemViewHolder(v);
    }

    class ItemViewHolder(v: View): RecyclerView.ViewHolder(v){
        var tv_value: TextView;
        var tv_title: TextView;

        init {
            tv_value = v.findViewById(R.id.tv_value)
            tv_title = v.findViewById(R.id.tv_title)
        }
    }
}
