/*
 * Lists account public keys and shows each account's id read from the account store. The row whose
 * key equals the stored current account is checked, and its delete icon is hidden. Row taps go to
 * `listener.onClicked`, and delete icon taps go to `onLongClickListener.onLongClicked`; both
 * receive the row position.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import callbacks.LayoutProvider
import listeners.ItemClickListener

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils

class AccManagementAdapterOld(
    private var activity: Activity,
    private var list: List<String>,
    private var listener: ItemClickListener,
    private var onLongClickListener: LayoutProvider) :
    RecyclerView.Adapter<AccManagementAdapterOld.AccountViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val item = list[position]
        holder.txt_public.text = item


        // The current account key is read from the store on every bind, so a change appears once
        // the row is bound again. The current account shows no delete icon and so cannot be
        // removed from its own row.
        holder.chk_acc.isChecked = item == WalletApplication.accountStore().getString(AppUtils.currentAccountKey())
        if (item == WalletApplication.accountStore().getString(AppUtils.currentAccountKey()))
            holder.img_delete.visibility = View.GONE
        else
            holder.img_delete.visibility = View.VISIBLE

        // Any exception from getCalrerexId is swallowed. The id view is then left empty.
        try{
            // The id is looked up by the public key string shown in the row.
            holder.tv_calrerex_id.setText(
                WalletApplication.accountStore().getCalrerexId(item));
        }catch (e: Exception) {
            holder.tv_calrerex_id.text = ""
        }
        holder.itemView.setOnClickListener {
            // `position` is captured when the row is bound, so the listener receives the index the
            // row had at that moment.
            listener.onClicked(position)
        }
        holder.img_delete.setOnClickListener {
            // The position is passed to `onLongClicked` even though this is a plain click on the
            // delete icon.
            onLongClickListener.onLongClicked(position);
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_account_management_old, parent, false)
        return AccountViewHolder(v, listener)
    }

    class AccountViewHolder(v: View, listener: ItemClickListener) :
        RecyclerView.ViewHolder(v) {

        var txt_public = v.findViewById<TextView>(R.id.tv_acc_public)
        var chk_acc = v.findViewById<CheckBox>(R.id.chk_acc)
        var img_delete = v.findViewById<ImageView>(R.id.img_delete)
        var tv_calrerex_id = v.findViewById<TextView>(R.id.tv_calrerex_id)
    }
}
