/*
 * Lists inquiry results, one row per Inquiry showing organisation name, national id, member type
 * and a pair of stock counts. A null list is treated as empty because getItemCount returns 0. Null
 * fields of an inquiry are shown as empty text, except in the stock count pair.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.calrerex.messenger.R
import io.calrerex.messenger.models.inquiry.Inquiry

@Suppress("DEPRECATION")
class InquiryAdapter(var context: Activity, var list: ArrayList<Inquiry>?) : RecyclerView.Adapter<InquiryAdapter.InquiryViewHolder>() {
    override fun onBindViewHolder(holder: InquiryViewHolder, i: Int) {
        var inquiry: Inquiry? = null
        // When list is null this yields null, so the row falls back to the defaults below.
        inquiry = if (list != null) {
            list!![i]
        } else
            null
        holder.tv_org_name.text = inquiry?.orgName ?: ""
        holder.tv_org_national_id.text = inquiry?.orgNationalId ?: ""
        holder.tv_member.text = inquiry?.memberType ?: ""
        // Example: stockCount 3 and stocksCount 10 show "3/10"; a missing value is rendered by the
        // string template as "null", giving for instance "null/10".
        holder.tv_stock_count.text = "${inquiry?.stockCount}/${inquiry?.stocksCount}"
    }

    class InquiryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_org_national_id: TextView
        var tv_org_name: TextView
        var tv_member: TextView
        var tv_stock_count: TextView

        init {
            tv_org_national_id = v.findViewById(R.id.tv_org_national_id)
            tv_org_name = v.findViewById(R.id.tv_org_name)
            tv_member = v.findViewById(R.id.tv_member)
            tv_stock_count = v.findViewById(R.id.tv_stock_count)
        }
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows, so no binding is requested.
        return if (list != null)
            list!!.size
        else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InquiryViewHolder {
        // Inflates with the adapter's Activity, not the parent's context.
        val view: View = LayoutInflater.from(context).inflate(R.layout.inquiry_item, parent, false)
        return InquiryViewHolder(view)
    }

}
