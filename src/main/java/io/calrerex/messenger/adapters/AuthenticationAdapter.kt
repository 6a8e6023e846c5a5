/*
 * Shows authentication records in a RecyclerView, one row per item, with name, address, phone and
 * an optional message. A tap on a row hands that record's accountId to the ItemClickListener
 * supplied by the owner. Beyond the list and the listener, the adapter keeps no state of its own.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.calrerex.messenger.R
import io.calrerex.messenger.models.authentication.GetAuthenticationResponseData

class AuthenticationAdapter(
    var context: Activity,
    var list: List<GetAuthenticationResponseData>?,
    var listener : ItemClickListener
) : RecyclerView.Adapter<AuthenticationAdapter.AuthViewHodler>() {
    /**
     * A null list is shown as empty.
     */
    override fun getItemCount(): Int {
        return list?.size?:0
    }

    /**
     * Null records or fields become empty text, so a recycled row never keeps an earlier item's
     * values.
     */
    override fun onBindViewHolder(holder: AuthViewHodler, i: Int) {
        val data = list?.get(i)
        holder.tv_auth_name.text = data?.name?:""
        holder.tv_address.text = data?.address?:""
        holder.tv_phone.text = data?.phone?:""
        // A null or empty message hides both the message text and view_down. Otherwise both are
        // made visible again, which a recycled row needs after it was bound to a record with no
        // message.
        if(data?.message.isNullOrEmpty()){
            holder.tv_message.visibility = View.GONE
            holder.view_down.visibility = View.GONE
        }else{
            holder.tv_message.visibility = View.VISIBLE
            holder.view_down.visibility = View.VISIBLE
            holder.tv_message.text = data?.message?:""
        }

        holder.itemView.setOnClickListener {
            try {
                // The click is ignored when accountId is null. Anything the listener throws is
                // logged.
                if(data?.accountId!=null)
                    listener?.onItemClicked(data?.accountId!!)
            }catch (e:java.lang.Exception){
                Log.e("AuthenticationAdapter", "Item click handling failed", e)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): AuthViewHodler {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_smart_auth, parent, false)
        return AuthViewHodler(view)
    }

    /**
     * The owner implements this to receive the accountId of the tapped row.
     */
    interface ItemClickListener {
        fun onItemClicked(data: String)
    }

    class AuthViewHodler(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_auth_name: TextView = itemView.findViewById(R.id.tv_auth_name)
        var tv_address: TextView = itemView.findViewById(R.id.tv_address)
        var tv_phone: TextView = itemView.findViewById(R.id.tv_phone)
        var tv_message: TextView = itemView.findViewById(R.id.tv_message_auth)
        var view_down: View = itemView.findViewById(R.id.view_down)
    }
}
