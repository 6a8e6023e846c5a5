/*
 * Shows a list of image sources as Glide-loaded thumbnails and reports taps by position to
 * listener. Each holder sets its click listener once, when created; binding only swaps the image.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import listeners.ItemClickListener
import io.calrerex.messenger.R

class NftImagesAdapter(var context: Context, var list: ArrayList<String>,var listener: ItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as ItemViewHolder
        // Glide shows white_logo until the load finishes, and loading into a recycled ImageView
        // replaces that view's earlier request.
        Glide.with(context).load(list[i]).placeholder(R.drawable.white_logo).into(holder.riv_nft)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_nft_image, viewGroup, false)
        return ItemViewHolder(v,listener)
    }

    class ItemViewHolder(v: View,listener: ItemClickListener) : RecyclerView.ViewHolder(v) {
        var riv_nft = v.findViewById<ImageView>(R.id.riv_nft)

        init {
            riv_nft.setOnClickListener {
                // The position is read at click time, so it matches the current binding; it can be
                // RecyclerView.NO_POSITION while the row is being removed.
                listener.onClicked(adapterPosition)
            }
        }
    }
}
