/*
 * Shows tracking codes in a RecyclerView, one row per entry of list, and a null list gives no
 * rows. Each bind fills in the code, the cleaned layer names and the creation time. It then shows
 * or hides the address, phone and name sections depending on which values are present, setting
 * visibility both ways so a recycled row does not keep an earlier entry's state. Tapping the copy
 * area puts the tracking code on the clipboard and shows a confirmation toast through
 * copyAddressToClipBoard.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.calrerex.messenger.R
import io.calrerex.messenger.models.trackingCode.TrackingCodesResponseData
import io.calrerex.messenger.views.ToastUtils

class TrackingCodesAdapter(
    var context: Activity,
    var list: List<TrackingCodesResponseData>?,
    ) : RecyclerView.Adapter<TrackingCodesAdapter.TrackingViewHolder>() {

    override fun getItemCount(): Int {
        if (list != null) {
            return list!!.size
        } else {
            return 0
        }
    }

    /**
     * walletName is used as the clip's label and text as its content. The caller in this file
     * passes an empty label.
     */
    private fun copyAddressToClipBoard(text: String, walletName: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(walletName, text)
        clipboard.setPrimaryClip(clip)
        ToastUtils.showWithIcon(
            context,
            context.getResources().getString(R.string.copied),
            R.drawable.copy_success
        )

    }

    override fun onBindViewHolder(holder: TrackingViewHolder, i: Int) {
        // getItemCount returns 0 for a null list, so this only runs when a list exists. The safe
        // calls still let a null entry fall through to blank texts and hidden sections.
        val trackingCode = list?.get(i)
        // strip the list formatting (quotes and brackets) from the layer names
        var layer_name = trackingCode?.layerName?.toString()
        // Example: a text of ["A","B"] becomes A,B after the three replacements.
        layer_name = layer_name?.replace("\"", "")
        layer_name = layer_name?.replace("[", "")
        layer_name = layer_name?.replace("]", "")
        holder.tv_layer_name.text = layer_name
        holder.tv_tracking_code.text = trackingCode?.trackingCode ?: ""
        // ll_name_address holds both address and name, and the name check below runs later and
        // sets it last. It keeps the row shown when there is an address but no name.
        if (trackingCode?.address.isNullOrEmpty()) {
            holder.ll_name_address.visibility = View.GONE
        } else {
            holder.ll_name_address.visibility = View.VISIBLE
            holder.tv_address.text = trackingCode?.address ?: "-"
        }
        // The separator line is shown and hidden together with the phone row.
        if (trackingCode?.phone.isNullOrEmpty()) {
            holder.ll_phone.visibility = View.GONE
            holder.view_line.visibility = View.GONE
        } else {
            holder.ll_phone.visibility = View.VISIBLE
            holder.view_line.visibility = View.VISIBLE
            holder.tv_phone.text = trackingCode?.phone ?: "-"
        }
        // Empty means null or "". Either one hides the name, and the shared row too if there is
        // no address.
        if (trackingCode?.name.isNullOrEmpty()) {
            // Trace: with an address but no name, the shared row stays visible and shows only the
            // address. With a name but no address, the address check hides the row, then the else
            // branch below shows it again.
            holder.ll_name.visibility = View.GONE
            if (trackingCode?.address.isNullOrEmpty()) {
                holder.ll_name_address.visibility = View.GONE
            }
        } else {
            holder.ll_name.visibility = View.VISIBLE
            holder.ll_name_address.visibility = View.VISIBLE
            holder.tv_name.text = trackingCode?.name ?: "-"
        }
        // The listener captures this bind's entry, so a tap copies the code of the entry the row
        // last showed. A missing code copies an empty string.
        holder.ll_copy_code.setOnClickListener(View.OnClickListener {
            copyAddressToClipBoard(
                trackingCode?.trackingCode ?: "", ""
            )
        })
        holder.tv_created_at.text = trackingCode?.createdAt ?: ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackingViewHolder {
        val v =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tracking_code, parent, false)
        return TrackingViewHolder(v)
    }

    class TrackingViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_tracking_code: TextView
        var tv_layer_name: TextView
        var tv_address: TextView
        var tv_phone: TextView
        var tv_name: TextView
        var ll_name: LinearLayout
        var ll_phone: LinearLayout
        var view_line: View
        var ll_address: LinearLayout
        var ll_name_address: LinearLayout
        var ll_copy_code: LinearLayout
        var tv_created_at: TextView

        /**
         * Views are looked up once per created row and reused on every later bind.
         */
        init {
            tv_tracking_code = v.findViewById(R.id.tv_tracking_codeeeeeee)
            tv_layer_name = v.findViewById(R.id.tv_layer_name)
            tv_address = v.findViewById(R.id.tv_address_tracking)
            tv_phone = v.findViewById(R.id.tv_phoneeee)
            tv_name = v.findViewById(R.id.tv_name_tracking)
            ll_name = v.findViewById(R.id.ll_name)
            ll_phone = v.findViewById(R.id.ll_phone)
            view_line = v.findViewById(R.id.view_line)
            ll_address = v.findViewById(R.id.ll_address)
            ll_name_address = v.findViewById(R.id.ll_name_address)
            ll_copy_code = v.findViewById(R.id.ll_copy_code)
            tv_created_at = v.findViewById(R.id.tv_created_at)
        }
    }


}
