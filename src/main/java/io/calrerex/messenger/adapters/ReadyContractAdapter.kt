/*
 * Shows each string of the list as the label of a button in a RecyclerView and reports button taps
 * to the ItemClickListener by adapter position.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import listeners.ItemClickListener

import io.calrerex.messenger.R

import resources.ViewIds

class ReadyContractAdapter(
    var context: Context,
    var list: ArrayList<String>,
    var listener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The cast holds because onCreateViewHolder creates only ItemViewHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).v.findViewById<Button>(ViewIds.readyContractButton).text = list[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_ready_contract, parent, false)

        return ItemViewHolder(v, listener)
    }

    class ItemViewHolder(var v: View, listener: ItemClickListener) :
        RecyclerView.ViewHolder(v) {
        /**
         * The click listener is attached once per holder and reads adapterPosition at tap time, so
         * a recycled holder reports the position it is bound to now, not the one it was created
         * for.
         */
        init {
            v.findViewById<Button>(ViewIds.readyContractButton).setOnClickListener {
                listener.onClicked(adapterPosition)
            }

        }
    }
}
