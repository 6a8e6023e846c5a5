/*
 * Fills each row of a list or spinner with the label of the matching selection item, inflating the
 * given layout only when no recycled row view is offered.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import io.calrerex.messenger.R
import io.calrerex.messenger.models.SelectionModel
import java.io.Serializable

class SelectionAdapter(context: Context, @Transient private val layoutResource: Int, @Transient private val items: List<SelectionModel>
): ArrayAdapter<SelectionModel>(context, layoutResource, items), Serializable {
    @Transient
    private val inflater : LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row keeps its layout and gets only a new label text, so the layout must
        // contain an itemLabel TextView.
        var view = convertView
        if (view == null) {
            view = inflater.inflate(layoutResource, parent, false)
        }
        val label = view!!.findViewById<TextView>(R.id.itemLabel)
        label.text = items[position].label

        return view
    }
}
