/*
 * Shows the user's own offers as rows giving the amount given, the amount received and the unit
 * price, each with its currency code on a second line. The ViewHolder looks up its four views
 * once. onBindViewHolder fills them for each position, wires delete to the offer's id, and asks
 * endListener for more data near the end.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import resources.ViewIds
import listeners.EndListener
import listeners.OfferDeleteListener
import io.calrerex.messenger.R
import io.calrerex.messenger.models.MyOffer
import io.calrerex.messenger.views.MyEditText

class MyOffersAdapter(
    private val myOffersList: List<MyOffer>,
    private val context: Context?,
    private val onDeleteRequest: OfferDeleteListener,
    private var endListener: EndListener
) :
    RecyclerView.Adapter<MyOffersAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return myOffersList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val item = myOffersList[i]
        // The received amount is amountFrom scaled by n/d; for example, amountFrom 10, n 3, d 2
        // gives 15.0.
        val result: Float = (item.amountFrom.times(item.n)).div(item.d)
        holder.tv_to.text = result.toString() + "\n" + "(${item.currencyTo.code})"
        holder.tv_from.text = item.amountFrom.toString() + "\n" + "(${item.currencyFrom.code})"
        holder.tv_unitPrice.text =
            item.price.toString() + "\n" + "(${item.currencyFrom.code}/${item.currencyTo.code})"

        // pagination
        if (i == myOffersList.size - 2) {
            // This runs when the second-to-last row binds, so loading starts one row early. It
            // runs again each time that row is rebound, and with a single item it never runs.
            endListener.endList()
        }

        // A new listener is set on every bind, so a recycled holder deletes by the id of the offer
        // it now shows.
        holder.delete.setOnClickListener {
            onDeleteRequest.onDelete(item.id)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.my_offers_item, viewGroup, false)
        return ViewHolder(v)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_from: TextView = v.findViewById<MyEditText>(ViewIds.tv_from)
        val tv_to: TextView = v.findViewById<MyEditText>(ViewIds.tv_to)
        val tv_unitPrice: TextView = v.findViewById<MyEditText>(ViewIds.tv_unitPrice)
        val delete: ImageButton = v.findViewById(ViewIds.delete)


    }
}
