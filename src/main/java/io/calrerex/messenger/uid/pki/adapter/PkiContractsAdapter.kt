/*
 * Lists contracts with their title, signer and sign counts, a masked owner key and a creation
 * date. onBindViewHolder copies each ContractListResponseData into its row. It shows the date
 * through AppUtils.formatDate when SharedPreferencesHandler reports isFa(), and as plain text
 * otherwise. A tap on a row passes the contract id to the ContractClickListener.
 */
package io.calrerex.messenger.uid.pki.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.SharedPreferencesHandler
import pki.contract.ContractListResponseData
import interfaces.ContractClickListener

class PkiContractsAdapter(
    var context: Activity,
    var list: List<ContractListResponseData>?,
    var listener: ContractClickListener
) : RecyclerView.Adapter<PkiContractsAdapter.MyViewHolder>() {


    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_contract_title: TextView = v.findViewById<TextView>(R.id.tv_contract_title)
        var tv_members_count: TextView = v.findViewById<TextView>(R.id.tv_members_count)
        var tv_signers_count: TextView = v.findViewById<TextView>(R.id.tv_signers_count)
        var tv_creation_date: TextView = v.findViewById<TextView>(R.id.tv_creation_date)
        var tv_owner_public: TextView = v.findViewById<TextView>(R.id.tv_owner_public)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): MyViewHolder {
        val item =
            LayoutInflater.from(parent.context).inflate(R.layout.item_pki_contract, parent, false)
        return MyViewHolder(item)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val item = list?.get(position)!!

        holder.tv_contract_title.text = item.title
        holder.tv_members_count.text = item.numberOfSigners.toString()
        holder.tv_signers_count.text = item.numberOfSigns.toString()
        // shows the start and the end of the owner's public key, masking the middle
        item.ownerPublic?.let {
            // The key must be at least 52 characters long. A 56-character key shows its first 4
            // characters, then ****, then its last 4. A key shorter than 52 throws, and that error
            // is raised outside the try below.
            holder.tv_owner_public.text =
                "${it.substring(0, 4)}****${it.substring(52)}"
        }

        try {
            // Keeps only the text before the first space, so a value made of a date, a space and a
            // time yields just the date.
            val createdAt = item.createdAt?.split(" ")
            val date = createdAt?.get(0)
            // A new SharedPreferencesHandler is built on every bind to read the language setting.
            if (SharedPreferencesHandler(null).isFa()) {
                holder.tv_creation_date.text = AppUtils.formatDate(date)
            } else {
                holder.tv_creation_date.text = date
            }
        } catch (e: Exception) {
        }

        holder.itemView.setOnClickListener {
            // The id is asserted at click time, so a null id throws on tap rather than during
            // binding.
            listener?.onContractDetailClicked(item.id!!)
        }

    }
}
