/*
 * Lists stored account public keys in a RecyclerView, showing each one masked, marking the one
 * that matches the current account, and adding its calrerex id when the account store supplies
 * one. Tapping a row resets the asset registry, saves that key as the current account through the
 * preferences handler, and restarts the app at the wallet screen through launchWallet.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.LaunchActivity
import io.calrerex.messenger.activities.WalletActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.models.SharedPreferencesHandler

class AccountsManagementAdapter(private var activity: Activity, private var list: List<String>) :
    RecyclerView.Adapter<AccountsManagementAdapter.AccountViewHolder>() {

    private var memory = SharedPreferencesHandler(null)

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Starts the wallet screen as the root of a fresh task, since NEW_TASK with CLEAR_TASK clears
     * the activities already in that task; the host is also finished when it is the launch screen.
     */
    fun launchWallet() {
        val intent = Intent(activity, WalletActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        if (activity is LaunchActivity)
            activity.finish()
    }

    override fun onBindViewHolder(holder: AccountViewHolder, i: Int) {
        var item = list.get(i)
        // Shows the first and last four characters around six asterisks, so "GABCDEFGWXYZ" becomes
        // "GABC******WXYZ"; these substring calls need each entry to have at least four
        // characters.
        holder.txt_public.text = item.substring(0, 4) + "******" + item.substring(item.length - 4)

        // Both branches set visibility, so a recycled row never keeps the marker from an earlier
        // item; INVISIBLE still keeps the marker's space in the layout.
        if (item.equals(WalletApplication.accountStore().getAccountPublic(AppUtils.getCurrentPublic()))) {
            holder.cb_current.visibility = View.VISIBLE
        } else {
            holder.cb_current.visibility = View.INVISIBLE
        }

        // If the lookup throws, this view is cleared so it shows no text from its previous bind.
        try {
            holder.tv_calrerex_id.text = WalletApplication.accountStore().getCalrerexId(item)
        } catch (e: Exception) {
            holder.tv_calrerex_id.text = ""
        }

        // The registry is reset and the new current account is stored before launchWallet opens
        // the wallet screen.
        holder.itemView.setOnClickListener {
            AssetRegistry.getInstance().reset()

            memory.setCurrentAccount(item)
            launchWallet()
        }

        holder.img_delete.setOnClickListener {

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_acc_management, parent, false)
        return AccountViewHolder(view)
    }

    class AccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txt_public = view.findViewById<TextView>(R.id.tv_acc_public)
        var chk_acc = view.findViewById<CheckBox>(R.id.chk_acc)
        var img_delete = view.findViewById<ImageView>(R.id.img_delete)
        var tv_calrerex_id = view.findViewById<TextView>(R.id.tv_calrerex_id)
        var cb_current = view.findViewById<ImageView>(R.id.cb_current)

    }
}
