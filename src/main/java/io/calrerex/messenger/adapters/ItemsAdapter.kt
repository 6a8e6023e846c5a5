package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.ItemFactor

/**
 * The pre-invoice's item rows: each item's description on the left view and its price, formatted
 * like the invoice total, on the right (empty when the item has none).
 */
class ItemsAdapter(context: Context, items: List<ItemFactor>) :
    ArrayAdapter<ItemFactor>(context, 0, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_invoice, parent, false)
        val item = getItem(position)
        row.findViewById<TextView>(R.id.tv_key).text = item?.description ?: ""
        row.findViewById<TextView>(R.id.tv_value).text =
            item?.price?.let { AppUtils.formatPrice(it) + " " + context.getString(R.string.IRR) } ?: ""
        return row
    }
}
