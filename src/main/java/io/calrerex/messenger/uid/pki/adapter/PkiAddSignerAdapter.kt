/*
 * Shows a list of strings in a RecyclerView, one row per entry, each with a delete icon.
 * onCreateViewHolder inflates the rows and onBindViewHolder fills them. Tapping the icon only
 * reports the row's position to the DeleteListener; nothing in this adapter changes the list, so
 * whoever owns the list does the removing and the refreshing.
 */
package io.calrerex.messenger.uid.pki.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.calrerex.messenger.R
import listeners.DeleteListener

class PkiAddSignerAdapter(private var activity: Activity, private var list: MutableList<String>, private var listener: DeleteListener) :
    RecyclerView.Adapter<PkiAddSignerAdapter.PkiSignersViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PkiSignersViewHolder, position: Int) {
        val t_public = list[position]
        holder.txt_public.text = t_public
        holder.img_delete.setOnClickListener {
            // Passes the position captured when the row was bound, not the holder's current
            // adapter position, so any change to the list needs a rebind to keep these indexes
            // right.
            listener.onDeleteClicked(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PkiSignersViewHolder {

        return PkiSignersViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.pki_add_signer_item, parent, false)
        )
    }

    class PkiSignersViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txt_public = view.findViewById<TextView>(R.id.tv_acc_public)
        var img_delete = view.findViewById<ImageView>(R.id.img_delete)
        var tv_calrerex_id = view.findViewById<TextView>(R.id.tv_calrerex_id)
    }


}
