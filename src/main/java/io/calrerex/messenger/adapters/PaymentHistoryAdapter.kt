/*
 * Lists past payments for an AdapterView: count, item and id come straight from the list, with the
 * position serving as the id. getView reuses convertView when one is given and fills the row's id,
 * address and date fields.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.ItemPayment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The send history under the address field: one row per destination, with its calrerex id (when
 * it has one), its address and the day of the last send.
 */
class PaymentHistoryAdapter(private val context: Context, private val list: ArrayList<ItemPayment>) : BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): ItemPayment = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_payment_history, parent, false)
        val item = list[position]
        val calrerexId = view.findViewById<TextView>(R.id.tv_history_calrerex_id)
        calrerexId.text = item.calrerexId
        // An empty calrerex id hides its field with GONE so the row closes up; visibility is set
        // on every bind because a recycled row keeps its last state.
        calrerexId.visibility = if (item.calrerexId.isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_history_address).text = item.address
        // item.time is taken as milliseconds since the epoch and turned into yyyy-MM-dd with an
        // English locale, fixing Western digits whatever the device locale, before
        // AppUtils.formatDate gets it.
        view.findViewById<TextView>(R.id.tv_history_time).text = AppUtils.formatDate(
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date(item.time))
        )
        return view
    }
}
