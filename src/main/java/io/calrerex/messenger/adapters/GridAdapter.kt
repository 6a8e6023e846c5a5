/*
 * Shows a grid of menu entries, each with a title and an image, and reports taps to the caller.
 * onCreateViewHolder hands each holder the same list and listener, so a tap looks up the tapped
 * entry and passes that entry's id to ItemClickListener.click. onBindViewHolder fills the text and
 * image, then slides a cell in from the left only when its position is beyond every position bound
 * before it, which lastPosition tracks.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.calrerex.messenger.R
import io.calrerex.messenger.models.GridModelMenu

class GridAdapter(var activity: Activity, var list: List<GridModelMenu>, var assetCode: String, var listener: ItemClickListener) : RecyclerView.Adapter<GridAdapter.GridViewHolder>() {

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private var lastPosition = -1

    interface ItemClickListener {
        /**
         * Receives the GridModelMenu id of the tapped entry, not its adapter position.
         */
        fun click(position: Int)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: GridViewHolder, i: Int) {
        val gridModelMenu: GridModelMenu = list[i]

        // A null title is shown as empty text.
        holder.tv_button_text.text = gridModelMenu.title ?: ""
        holder.img_button.setImageResource(gridModelMenu.resource)
        setAnimation(holder.itemView, i)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        return GridViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.grid_item, parent, false),
                parent.context, list, listener
        )
    }

    class GridViewHolder(itemView: View, context: Context, var list: List<GridModelMenu>, listener: ItemClickListener) : RecyclerView.ViewHolder(itemView) {
        var tv_button_text: TextView
        var img_button: ImageView
        var rl_parent: RelativeLayout

        init {
            tv_button_text = itemView.findViewById(R.id.tv_button_text)
            img_button = itemView.findViewById(R.id.img_button)
            rl_parent = itemView.findViewById(R.id.rl_parent)
            // The entry is looked up when the click happens, so it matches the holder's position
            // at that moment rather than when it was created.
            rl_parent!!.setOnClickListener { listener.click(list[adapterPosition].id) }
        }
    }

    // Animates only items that appear below the furthest position shown so far
    private fun setAnimation(view: View, position: Int) {
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left)
            view.startAnimation(animation)
            // Example: after positions 0 to 5 have been bound, lastPosition is 5, so scrolling
            // back to position 3 rebinds it without animating.
            lastPosition = position
        }
    }
}
