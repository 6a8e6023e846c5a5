/*
 * Shows smart contract items as rows with name, creator, signature count, time window and a status
 * label. For the time window, onBindViewHolder formats time_bound_min and time_bound_max with
 * AppUtils.formatTimestamp. When SharedPreferencesHandler reports isFa, it changes each "/" to "-"
 * and passes the result through AppUtils.localizeDate. The status string is compared with the
 * companion's codes to choose the label text, background and text color. A click on a row's box
 * reports the holder's current adapterPosition to listener.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import listeners.ItemClickListener
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.smartcontractlist.SmartContractItem
import java.util.ArrayList

class SmartContractListAdapter(var activity: Activity, var list: ArrayList<SmartContractItem>, var listener: ItemClickListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size;
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder only creates TransactionViewHolder.
        var holder = holder as TransactionViewHolder

        var item = list.get(position);

        val minTime = AppUtils.formatTimestamp(item?.time_bound_min?.toLong())
        val maxTime = AppUtils.formatTimestamp(item?.time_bound_max?.toLong())

        // The language setting is read again on every bind, through a new
        // SharedPreferencesHandler.
        if(SharedPreferencesHandler(activity).isFa()) {

            // replace swaps every "/" for "-", matching case-sensitively, before localizeDate is
            // called.
            val minTimeFa = AppUtils.localizeDate(minTime.replace("/", "-", false))
            val maxTimeFa = AppUtils.localizeDate(maxTime.replace("/", "-", false))

            holder.tv_timeBounds?.text = "${minTimeFa} - ${maxTimeFa}"
        }else
            holder.tv_timeBounds?.text = "$minTime   -   $maxTime"
        // The elvis fallback shows an empty string when name or creator is null.
        holder.tv_name?.text = "${item?.name?:""}"
        holder.tv_creator?.text = "${item?.created_by?:""}"
        // Shown as signatures over accounts; for example 2 of 3 appears as "2/3".
        holder.tv_signatures?.text = "${item?.num_of_signatures}/${item?.num_of_accounts}"
        var status = item?.status
        // A null status becomes "100", which matches none of the codes below and so falls to the
        // unknown branch.
        status = if(status == null) "100" else "${item?.status}"

        // Matching is by string equality; for example status "-2" picks rejected and "0" picks
        // submited.
        when (status){

            waiting_to_sign -> {
                holder?.tv_status?.text = "${activity.resources.getString(R.string.smart_status_waiting_to_sign)}"
                holder?.tv_status?.setBackgroundResource(R.drawable.bg_corner_gray_edittext)
                holder?.tv_status?.setTextColor(Color.parseColor("#000000"))
            }
            waiting_to_be_submited ->{
                holder?.tv_status?.text = "${activity.resources.getString(R.string.smart_status_waiting_to_submited)}"
                holder?.tv_status?.setBackgroundResource(R.drawable.bg_corner_gray_edittext)
                holder?.tv_status?.setTextColor(Color.parseColor("#000000"))
            }
            submited ->{
                holder?.tv_status?.text = "${activity.resources.getString(R.string.smart_status_submit)}"
                holder?.tv_status?.setBackgroundResource(R.drawable.status0)
                holder?.tv_status?.setTextColor(Color.parseColor("#ffffff"))
            }
            rejected -> {
                holder?.tv_status?.text = "${activity.resources.getString(R.string.smart_status_rejected)}"
                holder?.tv_status?.setBackgroundResource(R.drawable.status11)
                holder?.tv_status?.setTextColor(Color.parseColor("#ffffff"))
            }
            else -> {
                // Any code not listed above, including the "100" set for null, shows the unknown
                // text.
                holder?.tv_status?.text = "${activity.resources.getString(R.string.smart_status_unknown)}"
                holder?.tv_status?.setBackgroundResource(R.drawable.status1)
                holder?.tv_status?.setTextColor(Color.parseColor("#ffffff"))
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_smart_contract, parent, false)
        return TransactionViewHolder(v, listener);
    }

    /**
     * Each view is looked up once with !!, so a layout without one of these ids throws when the
     * holder is created.
     */
    class TransactionViewHolder(v: View, listener: ItemClickListener) : RecyclerView.ViewHolder(v) {

        var tv_name: TextView
        var tv_creator: TextView
        var tv_timeBounds: TextView
        var tv_status: TextView
        var tv_signatures: TextView
        var ll_box: LinearLayout

        init {
            tv_name = v.findViewById<TextView>(R.id.tv_name)!!
            tv_creator = v.findViewById<TextView>(R.id.tv_creator)!!
            tv_timeBounds = v.findViewById<TextView>(R.id.tv_timeBounds)!!
            tv_status = v.findViewById<TextView>(R.id.tv_status)!!
            tv_signatures = v.findViewById<TextView>(R.id.tv_signatures)!!
            ll_box = v.findViewById<LinearLayout>(R.id.ll_box)!!
            // adapterPosition is read when the click happens, so it gives the row's current
            // position rather than the position at bind time.
            ll_box.setOnClickListener { view -> listener.onClicked(adapterPosition) }
        }

    }

    /**
     * These status codes are compared with item.status in onBindViewHolder, and the getters let
     * other code use the same values.
     */
    companion object {
        private var waiting_to_sign = "1"
        private var waiting_to_be_submited = "2"
        private var submited = "0"
        private var rejected = "-2"
        public fun getWaitingToSign(): String = waiting_to_sign
        public fun getWaitingToBeSubmited(): String = waiting_to_be_submited
        public fun getSubmited(): String = submited
        public fun getRejected(): String = rejected
    }

}
